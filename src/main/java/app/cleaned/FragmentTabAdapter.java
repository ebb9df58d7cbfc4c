package app.cleaned;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import d.i.a.A;
import d.i.a.h_2;
import d.i.a.n;
import d.i.a.u;

import java.util.ArrayList;

/**
 * Tabs are kept in two parallel lists; the fragment and the title at the same index describe one
 * tab, and a() counts fragments only.
 */
public final class FragmentTabAdapter extends d.r.a.a_2 {

    public final n fragmentManager;
    public A currentTransaction = null;
    public ArrayList<h_2> fragments;
    public ArrayList<String> titles;
    public h_2 currentPrimaryItem = null;

    /**
     * A null manager never yields an instance; the constructor ends in a throw.
     */
    public FragmentTabAdapter(n fm) {
        if (fm != null) {
            this.fragmentManager = fm;
            this.fragments = new ArrayList();
            this.titles = new ArrayList();
            return;
        }
        f.c.b.c_2.a("fm");
        throw null;
    }

    /**
     * Both arguments are checked before either list changes, so the two lists always stay the same
     * length.
     */
    public final void addFragment(h_2 fragment, String title) {
        if (fragment == null) {
            f.c.b.c_2.a("fragment");
            throw null;
        }
        if (title == null) {
            f.c.b.c_2.a("title");
            throw null;
        }
        this.fragments.add(fragment);
        this.titles.add(title);
    }

    @Override
    public int a() {
        return this.fragments.size();
    }

    @Override
    public void b(ViewGroup viewGroup, int position, Object obj) {
        h_2 fragment = (h_2) obj;
        h_2 previous = this.currentPrimaryItem;
        // Only a change of item does anything. The previous item gets false on d and e before the
        // new item gets true.
        if (fragment != previous) {
            if (previous != null) {
                previous.d(false);
                this.currentPrimaryItem.e(false);
            }
            fragment.d(true);
            fragment.e(true);
            this.currentPrimaryItem = fragment;
        }
    }

    @Override
    public void a(ViewGroup viewGroup, int position, Object obj) {
        // One transaction is created on first use and collects every item until the container call
        // runs it.
        if (this.currentTransaction == null) {
            this.currentTransaction = this.fragmentManager.a();
        }
        this.currentTransaction.b((h_2) obj);
    }

    @Override
    public void b(ViewGroup container) {
        // -1 is View.NO_ID, so a container without an id is rejected.
        if (container.getId() == -1) {
            throw new IllegalStateException(e.a.a.a.a_2.a("ViewPager with adapter ", this, " requires a view id"));
        }
    }

    @Override
    public boolean a(View view, Object obj) {
        return ((h_2) obj).K == view;
    }

    @Override
    public void a(ViewGroup container) {
        A transaction = this.currentTransaction;
        if (transaction != null) {
            // Runs the pending fragment transaction immediately.
            d.i.a.a_2 record = (d.i.a.a_2) transaction;
            if (record.i) {
                throw new IllegalStateException("This transaction is already being added to the back stack");
            }
            u manager = record.a;
            if (manager.q != null && !manager.x) {
                manager.c(true);
                if (record.a(manager.A, manager.B)) {
                    manager.f = true;
                    try {
                        manager.c(manager.A, manager.B);
                    } finally {
                        manager.g();
                    }
                }
                manager.o();
                manager.e();
            }
            // Cleared so the next item starts a fresh transaction.
            this.currentTransaction = null;
        }
    }

    public static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    @Override
    public void a(Parcelable state, ClassLoader loader) {
    }

    /**
     * No state is saved, and the restore call ignores its input.
     */
    @Override
    public Parcelable b() {
        return null;
    }
}
