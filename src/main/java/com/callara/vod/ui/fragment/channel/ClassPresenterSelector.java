package com.callara.vod.ui.fragment.channel;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.s_2;

import java.util.ArrayList;

import k.b.i;

public class ClassPresenterSelector extends PresenterSelector {
    private final ArrayList<Presenter>                        mItems        = new ArrayList<>();
    private final k.b.a<Class<?>, k.b.a<Class<?>, Presenter>> mItemsByClass = new k.b.a<>();
    private final k.b.a<Class<?>, Presenter>               mPresenterCache  = new k.b.a<>();

    /**
     * Checks the cache, then presenters registered for the exact item class; the item's
     * superclasses are not searched, and no match throws.
     */
    @Override
    public Presenter getPresenter(Object item) {
        Class itemClass = item.getClass();
        Presenter presenter = this.mPresenterCache.get(itemClass);
        if (presenter != null) {
            return presenter;
        }
        i classPresenter = this.mItemsByClass.get(itemClass);
        if (classPresenter != null) {
            // A lone presenter is returned whatever key class it was registered under.
            if (classPresenter.size() == 1) {
                return (Presenter) classPresenter.m(0);
            } else if (classPresenter.size() > 1) {
                if (!(item instanceof s_2)) {
                    throw new NullPointerException("presenter == null, please add presenter to PresenterSelector");
                }
                // Several presenters share this item class: walk up the key object's class hierarchy
                Class keyClass = ((s_2) item).c().c((s_2) item).getClass();
                // Example: key class B extends A with only A registered yields A's presenter; the
                // match nearest the key class wins.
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
     * Registering the same itemClass and keyClass pair replaces the earlier presenter; mItems
     * holds each presenter instance once.
     */
    public void registerPresenter(Class<?> itemClass, Presenter presenter, Class<?> keyClass) {
        i classPresenter = this.mItemsByClass.get(itemClass);
        if (classPresenter == null) {
            classPresenter = new k.b.a<>();
        }
        classPresenter.put(keyClass, presenter);
        ((i) this.mItemsByClass).put(itemClass, classPresenter);
        if (!this.mItems.contains(presenter)) {
            this.mItems.add(presenter);
        }
    }
}
