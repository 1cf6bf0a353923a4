/*
 * Tears down a view tree to drop the references its views hold, and looks up resource IDs by name.
 * destroyChildViews starts from the given view or from the activity's content root. It clears
 * backgrounds, image drawables, listeners and tags, detaches children, and then requests a garbage
 * collection.
 */
package net.elleria.camilibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

public class CLUtil {

    // Releases backgrounds, drawables, child views and listeners of a view tree
    private static void recursiveRecycle(View v) {

        // Runs only on API 16 and up, where View.setBackground exists; on older versions the call
        // does nothing.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
            if (v == null) return;

            if (v.getBackground() != null) {
                // Clearing the drawable's callback stops it from keeping a reference back to the
                // view.
                v.getBackground().setCallback(null);
                v.setBackground(null);
            }
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    // Children are visited before removeAllViews, which would otherwise empty the
                    // list being walked.
                    recursiveRecycle(vg.getChildAt(i));
                }
                // AdapterView throws UnsupportedOperationException from removeAllViews, so its
                // children stay attached.
                if (!(v instanceof AdapterView)) vg.removeAllViews();
            }
            if (v instanceof ImageView) {
                if (((ImageView) v).getDrawable() != null) {
                    ((ImageView) v).getDrawable().setCallback(null);
                    ((ImageView) v).setImageDrawable(null);
                }
            }

            unbindViewReferences(v);
        }
    }

    private static  void unbindViewReferences(View view){
        // Each setter has its own try, so a failure in one does not skip the rest.
        try{ view.setOnClickListener(null);}catch(Exception e){}
        try{view.setOnCreateContextMenuListener(null);}catch(Exception e){}
        try{view.setOnFocusChangeListener(null);}catch(Exception e){}
        try{view.setOnKeyListener(null);}catch(Exception e){}
        try{view.setOnLongClickListener(null);}catch(Exception e){}
        try{view.setOnClickListener(null);}catch(Exception e){}
        try{view.setTouchDelegate(null);}catch(Exception e){}
        try{view.setAnimation(null);}catch(Exception e){}
        try{view.setContentDescription(null);}catch(Exception e){}
        try{view.setTag(null);}catch(Exception e){}
    }

    public static void destroyChildViews(Activity activity) {
        // Starts at the container that holds the layout set with setContentView.
        View rootView = activity.findViewById(android.R.id.content);
        recursiveRecycle(rootView);
        // System.gc only requests a collection; it does not force one.
        System.gc();
    }

    public static void destroyChildViews(View v) {
            recursiveRecycle(v);
            System.gc();
    }

    public static int getResId(Context context, String res_name) {
        // getIdentifier returns 0 when this package has no resource of that name and type.
        return context.getResources().getIdentifier(res_name, "id", context.getPackageName());
    }

    public static int getResDraw(Context context, String res_name) {
        return context.getResources().getIdentifier(res_name, "drawable", context.getPackageName());
    }
}
