/*
 * Shows a debug popup of timestamped text messages, one window per anchor provider, pinned to the
 * bottom-end corner of the anchor's window. Messages go through sendMessage. Before a window
 * exists for the anchor they are queued, and afterwards they are sent as a local broadcast that
 * the window's own receiver picks up and inserts at the top of its list. showFor creates the
 * window lazily on the main thread and replays the queue. destroyFor removes the window,
 * unregisters its receiver and clears the queue. The static maps and currentAnchor are shared by
 * all windows, and currentAnchor names the target of sendToCurrent.
 */
package com.xyz.module.support.backdoor;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xyz.base.app.adapter.ItemViewHolder;
import com.xyz.base.utils.Logger;
import com.xyz.module.support.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

@SuppressLint("ValidFragment")
public class BackdoorWindow extends PopupWindow
{
    /**
     * Registry keyed by the provider object itself, so the same provider instance must be passed
     * to showFor, sendMessage and destroyFor to reach one window.
     */
    private static Map<AnchorProvider, BackdoorWindow> windowsByAnchor = new ConcurrentHashMap<>();
    private static Map<AnchorProvider, List<WindowListener>> listenersByAnchor = new ConcurrentHashMap<>();
    /**
     * Per-anchor FIFO of messages sent while no window exists for that anchor; showFor drains it
     * when it first creates the window.
     */
    private static Map<AnchorProvider, Queue<String>> pendingMessages = new ConcurrentHashMap<>();
    private RecyclerView recyclerView;
    private MessageAdapter adapter;
    /**
     * Last anchor passed to showFor or sendMessage; sendToCurrent targets it, and once destroyFor
     * sets it to null, sendToCurrent does nothing.
     */
    private static AnchorProvider currentAnchor;
    private AnchorProvider anchor;



    /**
     * Runs 16 ms later on the main looper, so window creation and showing happen on the UI thread.
     * Passing false for show only creates the window and replays queued messages without
     * displaying it. Listeners are notified in both cases.
     */
    public static void showFor(final AnchorProvider anchor, final boolean show)
    {
        // 延迟16毫秒后在主线程执行
        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (windowsByAnchor.get(anchor) == null)
                        {
                            // The window must be in the map before the queue is drained, because
                            // sendMessage checks the map and would otherwise add each polled
                            // message back into the same queue.
                            windowsByAnchor.put(anchor, new BackdoorWindow(anchor.getAnchor().getContext(), anchor));
                            // 窗口首次创建时, 若已有缓存的消息, 则重新发送
                            Queue<String> q = pendingMessages.get(anchor);
                            if (q != null)
                            {
                                String msg = q.poll();
                                while (msg != null)
                                {
                                    sendMessage(anchor, msg);
                                    msg = q.poll();
                                }
                            }
                        }
                        if (show)
                        {
                            // Zero offsets place the popup flush against the bottom-end corner of
                            // the window that holds the anchor view.
                            windowsByAnchor.get(anchor).showAtLocation(anchor.getAnchor(), Gravity.END | Gravity.BOTTOM, 0, 0);
                        }
                        List<WindowListener> listeners = listenersByAnchor.get(anchor);
                        if (listeners != null)
                        {
                            for (WindowListener listener : listeners)
                            {
                                listener.onShown();
                            }
                        }
                        currentAnchor = anchor;
                    }
                }, 16);

    }

    /**
     * Listeners are notified only when a window exists. The window stays in the registry, so a
     * later showFor reuses it with its message list intact.
     */
    public static void dismissFor(final AnchorProvider anchor)
    {
        BackdoorWindow window = windowsByAnchor.get(anchor);
        if (window != null)
        {
            window.dismiss();
            List<WindowListener> listeners = listenersByAnchor.get(anchor);
            if (listeners != null)
            {
                for (WindowListener listener : listeners)
                {
                    listener.onDismissed();
                }
            }
        }
    }

    public static boolean isShowingFor(AnchorProvider anchor)
    {
        return windowsByAnchor.get(anchor) != null && windowsByAnchor.get(anchor).isShowing();
    }

    private BackdoorWindow(Context context, AnchorProvider anchor)
    {
        super(context);
        this.anchor = anchor;
        // Not focusable, so key and input-method events keep going to the underlying activity
        // while the log is visible.
        setFocusable(false);
        // 设置PopWindow的宽度和高度
        setWidth(context.getResources().getDisplayMetrics().widthPixels);
        // Height is a third of the display, e.g. a 1920 px tall screen gives 640 px; width spans
        // the full display.
        setHeight(context.getResources().getDisplayMetrics().heightPixels / 3);
        // 设置背景显示
        setBackgroundDrawable(new BitmapDrawable());
        // 设置外部不可触摸
        setOutsideTouchable(false);
        initContent(context);

        // Every window registers on the same action; the anchor_id check in onReceive keeps the
        // windows of different anchors apart.
        IntentFilter filter = new IntentFilter("com.callara.vlive.BACKDOOR");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    private void initContent(Context context)
    {
        LinearLayout con = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.layout_backdoor_window, null, false);
        this.setContentView(con);
        recyclerView = con.findViewById(R.id.rcv_msg_list);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        adapter = new MessageAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void addMessage(String msg)
    {
        // New entries go in at index 0 and the list scrolls to the top, so the newest message is
        // shown first.
        adapter.messages.add(0, new LogEntry(msg, System.currentTimeMillis()));
        adapter.notifyItemInserted(0);
        recyclerView.scrollToPosition(0);
    }

    /**
     * Removing the window from the registry means a later showFor builds a fresh window with an
     * empty list. Queued messages are discarded and currentAnchor is cleared whichever anchor was
     * current.
     */
    public static void destroyFor(AnchorProvider anchor)
    {
        BackdoorWindow win = windowsByAnchor.remove(anchor);
        if (win != null)
        {
            win.unregisterReceiver();
            win.dismiss();
        }
        Queue<String> q = pendingMessages.get(anchor);
        if (q != null)
        {
            q.clear();
        }
        currentAnchor = null;
    }



    private void unregisterReceiver()
    {
        LocalBroadcastManager.getInstance(getContentView().getContext()).unregisterReceiver(receiver);
    }


    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Accepts an intent that has no anchor_id, or one equal to the identity hash of this
            // window's anchor. For example, sendMessage for anchor A stamps A's hash, so a window
            // for anchor B ignores it. An intent without the extra reaches every registered
            // window.
            if ("com.callara.vlive.BACKDOOR".equals(intent.getAction())
                    && (!intent.hasExtra("anchor_id")
                    || intent.getIntExtra("anchor_id", 0) == System.identityHashCode(anchor)))
            {
                String msg = intent.getStringExtra("msg");
                Logger.logf("msg: %s", msg);
                addMessage(msg);
            }
        }
    };

    /**
     * A null anchor is ignored, which makes sendToCurrent a no-op when nothing is current. Local
     * broadcasts are delivered asynchronously on the main thread, so the message appears after the
     * caller's current main-thread work finishes.
     */
    public static void sendMessage(AnchorProvider anchor, String msg)
    {
        if (anchor == null)
        {
            return;
        }
        currentAnchor = anchor;
        if (windowsByAnchor.get(anchor) == null)
        {
            Queue<String> q = pendingMessages.get(anchor);
            if (q == null)
            {
                q = new LinkedList<>();
                pendingMessages.put(anchor, q);
            }
            q.add(msg);
        }
        else
        {
            LocalBroadcastManager.getInstance(anchor.getAnchor().getContext()).sendBroadcast(
                    new Intent("com.callara.vlive.BACKDOOR").putExtra("msg", msg)
                            .putExtra("anchor_id", System.identityHashCode(anchor)));
        }
    }

    public static void sendToCurrent(String msg)
    {
        sendMessage(currentAnchor, msg);
    }

    private class MessageAdapter extends RecyclerView.Adapter<ItemViewHolder<LogEntry>>
    {

        List<LogEntry> messages = new ArrayList<>();

        @Override
        public void onBindViewHolder(ItemViewHolder<LogEntry> holder, int position)
        {
            holder.bind(messages.get(position), position, getItemCount());
        }



        @Override
        public ItemViewHolder<LogEntry> onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new ItemViewHolder<LogEntry>(parent, R.layout.item_backdoor_list)
            {
                private TextView messageView = (TextView) itemView.findViewById(R.id.tv_msg);
                private TextView timeView = (TextView) itemView.findViewById(R.id.tv_time);

                // Created once per holder and reattached on each bind; a long press copies the
                // message text to the clipboard and toasts it.
                private View.OnLongClickListener longClickListener = this::onLongClick;

                private boolean onLongClick(View v) {
                    ClipboardManager myClipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    String copyText = messageView.getText().toString();
                    if (myClipboard != null) {
                        myClipboard.setText(copyText);
                    }
                    Toast.makeText(messageView.getContext(), "已复制: " + copyText, Toast.LENGTH_SHORT).show();

                    // Returning false leaves the long press unconsumed, so the view's other
                    // long-click handling still runs.
                    return false;
                }

                @Override
                public void bindItem(LogEntry entry, int position) {
                    messageView.setText(entry.text);
                    messageView.setOnLongClickListener(longClickListener);
                    Date date = new Date(entry.timestamp);
                    // For example, a timestamp at 14:05:09.123 local time renders as
                    // [14:05:09.123].
                    SimpleDateFormat format = new SimpleDateFormat("[HH:mm:ss.SSS]", Locale.getDefault());
                    String timeStr = format.format(date);
                    timeView.setText(timeStr);
                }

            };
        }

        @Override
        public int getItemCount()
        {
            return messages.size();
        }
    }

    /**
     * Pairs the message text with the wall-clock milliseconds at which addMessage received it.
     */
    private class LogEntry
    {
        private String text;
        private long timestamp;
        LogEntry(String text, long timestamp)
        {
            super();
            this.text = text;
            this.timestamp = timestamp;
        }
    }

    /**
     * Supplies the view whose context creates the popup and whose window hosts it; the provider
     * instance is the registry key.
     */
    public interface AnchorProvider {
        View getAnchor();
    }

    /**
     * Called by showFor after each run and by dismissFor when a window exists for the anchor.
     */
    public interface WindowListener
    {
        void onShown();

        void onDismissed();
    }
}
