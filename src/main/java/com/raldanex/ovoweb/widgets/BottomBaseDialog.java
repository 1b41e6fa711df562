/*
 * Fills a dialog anchored to the bottom of the window with the activities that the package manager
 * finds for the Intent; the list's empty view shows when there are none. Each row shows the app's
 * label and icon. A tap copies the Intent, pins it to the chosen activity, starts it from the
 * owning activity and dismisses the dialog. Every dismiss, from a tap or otherwise, sets the
 * dismissed flag.
 */
package com.raldanex.ovoweb.widgets;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.raldanex.ovoweb.R;

/**
 * Chooser that rises from the bottom of the screen: the apps that can handle an Intent, with a
 * title. A tap starts the Intent in the chosen app.
 */
public class BottomBaseDialog extends Dialog {
    /** True once the dialog was closed, so that a configuration change does not bring it back. */
    boolean dismissed;
    /**
     * This flag must be set before the dialog is shown, because onCreate reads it only once to
     * choose the window animation.
     */
    private boolean recreated;
    private final AppCompatActivity activity;
    private final Intent intent;
    private final String title;

    /**
     * @param view the screen the chooser rises over
     */
    public BottomBaseDialog(AppCompatActivity activity, View view, Intent intent, String title) {
        super(activity);
        this.activity = activity;
        this.intent = intent;
        this.title = title;
    }

    /**
     * A dialog re-created after a configuration change appears without the rising animation.
     */
    public void setRecreated(boolean recreated) {
        this.recreated = recreated;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bottom_base_dialog);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 0 means no window animation; otherwise the dialog uses the input-method slide.
        window.setWindowAnimations(recreated ? 0 : android.R.style.Animation_InputMethod);

        ((TextView) findViewById(R.id.bottom_dialog_title)).setText(title);
        final PackageManager pm = getContext().getPackageManager();
        final ArrayAdapter<ResolveInfo> adapter = new ArrayAdapter<ResolveInfo>(getContext(),
                android.R.layout.activity_list_item, android.R.id.text1, pm.queryIntentActivities(intent, 0)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The parent view supplies the recycled row, but its text would be
                // ResolveInfo.toString, so the label and icon are set over it.
                View row = super.getView(position, convertView, parent);
                ResolveInfo app = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(app.loadLabel(pm));
                ((ImageView) row.findViewById(android.R.id.icon)).setImageDrawable(app.loadIcon(pm));
                return row;
            }
        };
        ListView list = findViewById(R.id.bottom_dialog_list);
        list.setEmptyView(findViewById(R.id.bottom_dialog_empty));
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActivityInfo app = adapter.getItem(position).activityInfo;
                // The copy keeps the original action, data and extras; setClassName makes it
                // explicit, so the system chooser does not step in.
                Intent chosen = new Intent(intent);
                chosen.setClassName(app.packageName, app.name);
                activity.startActivity(chosen);
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        // The flag is set before the real dismiss, so it holds for every close path, including a
        // tap on a row.
        dismissed = true;
        super.dismiss();
    }
}
