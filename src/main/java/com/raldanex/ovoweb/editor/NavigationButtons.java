/*
 * Wires two floating buttons to a NavigationListener: clicks ask it to turn the page and long
 * clicks ask for the page selector. After every turn setVisible(true) asks hasPrevious and hasNext
 * again, so a button on the first or last page hides itself. Both buttons start hidden until the
 * caller calls setVisible(true).
 */
package com.raldanex.ovoweb.editor;

import android.content.Context;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * The previous/next page buttons of the editor. A click turns the page, a long click opens the page
 * selector; each button shows only while there is a page on its side.
 */
public class NavigationButtons {
    private final NavigationListener listener;
    private final FloatingActionButton previous, next;

    public interface NavigationListener {
        void onPreviousPage();

        void onNextPage();

        boolean hasPrevious();

        boolean hasNext();

        void showPageSelector();
    }

    public NavigationButtons(Context context, final NavigationListener listener, FloatingActionButton previous, FloatingActionButton next) {
        this.listener = listener;
        this.previous = previous;
        this.next = next;
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPreviousPage();
                // The page has changed, so which buttons apply is worked out again.
                setVisible(true);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNextPage();
                setVisible(true);
            }
        });
        View.OnLongClickListener selector = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.showPageSelector();
                // Returning true consumes the long press, so the button's click doesn't fire as
                // well.
                return true;
            }
        };
        previous.setOnLongClickListener(selector);
        next.setOnLongClickListener(selector);
        setVisible(false);
    }

    public void setVisible(boolean visible) {
        // With visible false both buttons hide without the listener being asked about pages.
        show(previous, visible && listener.hasPrevious());
        show(next, visible && listener.hasNext());
    }

    private static void show(FloatingActionButton button, boolean show) {
        if (show) button.show();
        else button.hide();
    }
}
