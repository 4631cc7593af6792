/*
 * Builds a styled dialog from a title, a message and a list of button specs, filling a fixed
 * layout. create wraps a new MessageDialog in a Builder whose constructor sets the content view
 * and looks up the title, message and button container, so the setters only record values until
 * build applies them. build wires the stored settings, hides empty text views and inflates one
 * button per spec that forwards clicks to the spec. It also arranges a simulated down key once the
 * first button appears. A builder serves one build, after which its dialog field is null.
 */
package com.xyz.module.support.dialog;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.xyz.base.utils.Logger;
import com.xyz.module.support.R;

import java.util.ArrayList;
import java.util.List;

public class MessageDialog extends Dialog {

    public static class Builder
    {
        /**
         * Set to null by build, so the resource setters and a second build throw
         * NullPointerException afterwards.
         */
        private MessageDialog dialog;
        private final TextView titleView;
        private final TextView messageView;
        private final LinearLayout buttonContainer;
        private CharSequence title;
        private CharSequence message;
        private List<ButtonSpec<Button>> buttons = new ArrayList<>();
        private boolean cancelable;

        private OnCancelListener cancelListener;
        private OnDismissListener dismissListener;
        private OnShowListener showListener;
        private OnKeyListener keyListener;

        private Builder(MessageDialog dialog)
        {
            this.dialog = dialog;
            dialog.setContentView(R.layout.layout_msg_dialog);
            titleView = (TextView) dialog.findViewById(R.id.tv_title);
            messageView = (TextView) dialog.findViewById(R.id.tv_msg);
            buttonContainer = (LinearLayout) dialog.findViewById(R.id.ll_btn_container);
            // Fades the window background over 300 ms on Lollipop and later, where the method
            // exists.
            Window window = dialog.getWindow();
            if (window != null)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    window.setTransitionBackgroundFadeDuration(300);
                }
            }
        }

        public Builder setTitle(int resId)
        {
            title = dialog.getContext().getString(resId);
            return this;
        }
        public Builder setTitle(CharSequence title)
        {
            this.title = title;
            return this;
        }
        public Builder setTitleRes(int resId)
        {
            return setTitle(resId);
        }
        public CharSequence getTitle()
        {
            return title;
        }
        public CharSequence getMessage()
        {
            return message;
        }
        public boolean getCancelable()
        {
            return cancelable;
        }
        public Builder setMessage(int resId)
        {
            message = dialog.getContext().getString(resId);
            return this;
        }

        public Builder setMessage(CharSequence message)
        {
            this.message = message;
            return this;
        }

        /**
         * Duplicates are judged by equals, which ButtonSpec leaves as identity, so adding the same
         * spec object twice gives one button.
         */
        public Builder addButton(ButtonSpec<Button> button)
        {
            if (!buttons.contains(button))
            {
                buttons.add(button);
            }
            return this;
        }

        /**
         * Defaults to false, so the dialog is not cancelable unless this is called before build.
         */
        public Builder setCancelable(boolean cancelable)
        {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * The listener fields are passed even when null, which clears any listener set directly on
         * the dialog.
         */
        public MessageDialog build()
        {
            MessageDialog d = this.dialog;
            Context context = d.getContext();
            this.dialog = null;
            d.setCancelable(cancelable);
            d.setOnDismissListener(dismissListener);
            d.setOnCancelListener(cancelListener);
            d.setOnShowListener(showListener);
            d.setOnKeyListener(keyListener);
            // A null or empty title hides the title view instead of leaving a blank line; the
            // message follows the same rule.
            if (!TextUtils.isEmpty(title))
            {
                titleView.setText(title);
            }
            else
            {
                titleView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(message))
            {
                messageView.setText(message);
            }
            else
            {
                messageView.setVisibility(View.GONE);
            }
            for (final ButtonSpec spec : buttons)
            {
                // Inflated with the container as parent for its layout params, but attached only
                // after onButtonCreated has run.
                Button button = (AppCompatButton) LayoutInflater.from(context)
                        .inflate(R.layout.btn_template, buttonContainer, false);
                button.setText(spec.getLabel(button.getContext()));
                // Passes the dialog so the spec can dismiss it, plus the clicked view and the spec
                // itself.
                button.setOnClickListener((v) -> spec.onClick(d, v, spec));
                spec.onButtonCreated(button);
                buttonContainer.addView(button);
            }
            if (buttonContainer.getChildCount() > 0)
            {
                View btn = buttonContainer.getChildAt(0);
                btn.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v)
                    {
                        // 在后台线程模拟按下一次方向键下
                        new Thread(() ->
                        {
                            try
                            {
                                new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_DPAD_DOWN);
                            }
                            catch (Exception e)
                            {
                                Logger.log("send key down fail >>> "+e);
                            }

                        }).start();
                        // Removing itself makes this run only on the first attach of the first
                        // button.
                        v.removeOnAttachStateChangeListener(this);
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v)
                    {

                    }
                });
            }
            return d;
        }
    }

    /**
     * Button behaviour with no-op defaults and an empty label, so subclasses override only what
     * they need. T is the button type handed to onButtonCreated.
     */
    public static abstract class ButtonSpec<T>
    {
        public void onClick(MessageDialog dialog, View view, ButtonSpec spec) {}
        public void onButtonCreated(T button) {}
        public String getLabel(Context context) {return "";}
    }

    public MessageDialog(Context context)
    {
        // Always uses the module's dialog style.
        super(context, R.style.XtzDialogStyle);
    }

    public static Builder create(Context context)
    {
        return  new Builder(new MessageDialog(context));
    }
}
