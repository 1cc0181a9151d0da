/*
 * Supplies a three-page tab pager: getCount fixes the pages at three, getItem builds the fragment
 * for each page, and getPageTitle builds each tab label as text with a drawable icon laid over its
 * first character. The constructor loads the three label strings from resources, and getPageTitle
 * indexes them by position, so the titles array must stay in step with the page count.
 */
package app.api;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.busstop.FavoriteListFragment;
import app.busstop.FavoritesFragment;
import app.busstop.RouteListFragment;

import com.example.hotaru.tashtrans.R;

public class MainPagerAdapter extends FragmentPagerAdapter {
    //Number of pages in the tab layout
    final int pageCount = 3;
    private String[] titles = new String[]{"Маршруты", "Избранное", "История"};
    private Context context;
    /**
     * Overwritten on every getPageTitle call, so it only holds the icon of the last title built.
     */
    Drawable tabIcon;

    public MainPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        // Kept so that getPageTitle can load the tab drawables later.
        this.context = context;
        //Get the list of titles
        titles = new String[]{
                context.getResources().getString(R.string.menu_fragment_title_aroute),
                context.getResources().getString(R.string.menu_fragment_title_favorite),
                context.getResources().getString(R.string.menu_fragment_title_stop_history)};
        Log.i("Find", "On Create in SPF");
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    //Function to get the title of tabs
    @Override
    public CharSequence getPageTitle(int position) {
        // Stays empty in the default branch, so the span there falls on the leading space instead
        // of a letter.
        String pageText = "";
        switch (position) {
            case 0:
                pageText = "A";
                tabIcon = context.getResources().getDrawable(R.drawable.ic_route_white24dp);
                break;
            case 1:
                pageText = "И";
                tabIcon = context.getResources().getDrawable(R.drawable.ic_stars_white24dp);
                break;
            case 2:
                pageText = "С";
                tabIcon = context.getResources().getDrawable(R.drawable.ic_history_white24dp);
                break;
            default:
                tabIcon = context.getResources().getDrawable(R.drawable.ic_info_outline_white24dp);
        }

        //Build the tab title with the icon drawn over its first character
        SpannableStringBuilder sb = new SpannableStringBuilder(pageText + " " + titles[position]);
        try {
            // A left and top of 5 with the intrinsic size as right and bottom shrink the drawn box
            // by 5 pixels on each axis.
            tabIcon.setBounds(5, 5, tabIcon.getIntrinsicWidth(), tabIcon.getIntrinsicHeight());
            ImageSpan span = new ImageSpan(tabIcon, ImageSpan.ALIGN_BASELINE);
            // For position 1 the text is "И", a space, then the second title; the span over
            // indexes 0 to 1 draws the icon in place of that first letter.
            sb.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return sb;
        } catch (Exception ev) {
            // Any failure while building the icon span falls back to the plain label "1".
            return "1";
        }
    }

    //Create the fragment for the given page
    @Override
    public Fragment getItem(int position) {
        Log.i("Find", "On Create in SPF2 " + position);

        // FragmentPagerAdapter calls this only when it holds no fragment for the position yet, so
        // each page's fragment is built once and then reused.
        if (position == 0) {
            return RouteListFragment.newInstance(0);
        } else if (position == 1) {
            return FavoriteListFragment.newInstance();
        } else if (position == 2) {
            return FavoritesFragment.newInstance();
        } else if (position == 3) {
            return FavoritesFragment.newInstance();
        }

        // Any position outside 0 to 3 falls back to a route list.
        return RouteListFragment.newInstance(0);
    }
}
