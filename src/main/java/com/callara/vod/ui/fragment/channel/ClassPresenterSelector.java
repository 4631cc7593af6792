/*
 * Chooses a leanback Presenter for an item by its runtime class, with a second-level key class for
 * item classes that several presenters share. registerPresenter files each presenter under an item
 * class and a key class. getPresenter returns the sole entry when only one is registered. For a
 * ListRow with several entries, it starts from the class of the presenter that the row's own
 * adapter gives for the row and walks up that class's superclasses until a key matches. Unresolved
 * items throw NullPointerException.
 */
package com.callara.vod.ui.fragment.channel;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.ListRow;

import java.util.ArrayList;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

public class ClassPresenterSelector extends PresenterSelector {
    /**
     * Distinct presenters in registration order; duplicates are skipped.
     */
    private final ArrayList<Presenter>                        mItems        = new ArrayList<>();
    private final ArrayMap<Class<?>, ArrayMap<Class<?>, Presenter>> mItemsByClass = new ArrayMap<>();
    private final ArrayMap<Class<?>, Presenter>               mPresenterCache  = new ArrayMap<>();

    @Override
    public Presenter getPresenter(Object item) {
        // Lookup uses the exact runtime class, so an item whose class is only a subclass of a
        // registered item class is not found.
        Class itemClass = item.getClass();
        Presenter presenter = this.mPresenterCache.get(itemClass);
        if (presenter != null) {
            return presenter;
        }
        SimpleArrayMap classPresenter = this.mItemsByClass.get(itemClass);
        if (classPresenter != null) {
            if (classPresenter.size() == 1) {
                return (Presenter) classPresenter.valueAt(0);
            } else if (classPresenter.size() > 1) {
                if (!(item instanceof ListRow)) {
                    throw new NullPointerException("presenter == null, please add presenter to PresenterSelector");
                }
                // Several presenters share this item class: walk up the key object's class hierarchy
                Class keyClass = ((ListRow) item).getAdapter().getPresenter((ListRow) item).getClass();
                do {
                    presenter = (Presenter) classPresenter.get(keyClass);
                    keyClass = keyClass.getSuperclass();
                } while (presenter == null && keyClass != null);
            }
        }
        if (presenter == null) {
            throw new NullPointerException("presenter == null, please add presenter to PresenterSelector");
        }
        return presenter;
    }

    /**
     * Registering the same item and key class again replaces the earlier presenter, and keyClass
     * is ignored by lookup while an item class has only one entry.
     */
    public void registerPresenter(Class<?> itemClass, Presenter presenter, Class<?> keyClass) {
        SimpleArrayMap classPresenter = this.mItemsByClass.get(itemClass);
        if (classPresenter == null) {
            classPresenter = new ArrayMap<>();
        }
        classPresenter.put(keyClass, presenter);
        ((SimpleArrayMap) this.mItemsByClass).put(itemClass, classPresenter);
        if (!this.mItems.contains(presenter)) {
            this.mItems.add(presenter);
        }
    }
}
