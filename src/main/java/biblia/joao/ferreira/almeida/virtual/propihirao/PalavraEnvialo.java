/*
 * Builds the intro sequence as a ViewPager of integer page codes, chosen from intent extras about
 * granted permissions and the device, and from two preference values. Page 0 and page 6 always
 * appear. Codes 1 to 5 are added only when the matching permission is missing and its condition
 * holds, and IntroPagerAdapter turns each code into a page. One button advances page by page, and
 * on the last page its label changes so the next press opens the activity named IntroActivity.
 */
package biblia.joao.ferreira.almeida.virtual.propihirao;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import biblia.joao.ferreira.almeida.virtual.BaseActivity;
import biblia.joao.ferreira.almeida.virtual.R;

import intro.IntroPagerAdapter;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class PalavraEnvialo extends BaseActivity {

    /**
     * Page codes in display order. They are filled only in onCreate, before the adapter is built
     * from them.
     */
    private List<Integer> pages = new ArrayList<>();
    private ViewPager pager;
    private int pageCount;
    private Button nextButton;
    private int fontSize;
    /**
     * Read from preferences with defaults taken from resources. A value of 1 enables the location
     * page (findState) or the state and overlay pages (permState).
     */
    private int findState, permState;
    private boolean isChinese = false, isXiaomi = false;
    private boolean hasLocationPerm, hasStatePerm, hasOverlayPerm, hasChinesePerm, hasXiaomiPerm;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.servico_comera);

        // utils
        bibleHelper.setupWindow(context, getWindow());
        if (analyticsTracker != null) analyticsTracker.logScreen(this, "Intro");

        // get intent extras
        final Bundle bundle = getIntent().getExtras();
        // A missing or empty bundle leaves every flag false, so every permission counts as missing
        // and both device checks fail.
        if (bundle != null) {
            if (!bundle.isEmpty()) {
                hasLocationPerm = bundle.getBoolean("Perm_Location");
                hasStatePerm = bundle.getBoolean("Perm_State");
                hasOverlayPerm = bundle.getBoolean("Perm_Overlay");
                hasChinesePerm = bundle.getBoolean("Perm_Chinese");
                hasXiaomiPerm = bundle.getBoolean("Perm_Xiaomi");
                isChinese = bundle.getBoolean("Is_Chinese");
                isXiaomi = bundle.getBoolean("Is_Xiaomi");
            }
        }

        // prefs
        if (preferences != null) {
            findState = preferences.getInt("find", Integer.parseInt(getString(R.string.iwyhoaAmare)));
            permState = preferences.getInt("state", Integer.parseInt(getString(R.string.vsalvaraPrzmu)));
            fontSize = preferences.getInt("fontSize", 0);
        }

        // add pages depending on the missing permissions and the device
        pages.add(0); // the first page is always shown
        // Example: location not granted, findState 1, permState 0, neither device flag set gives
        // pages [0, 1, 6] and a pageCount of 3.
        if (!hasLocationPerm && findState == 1) pages.add(1);
        if (!hasStatePerm && permState == 1) pages.add(2);
        if (!hasOverlayPerm && permState == 1) pages.add(3);
        if (isChinese && !hasChinesePerm) pages.add(4);
        if (isXiaomi && !hasXiaomiPerm) pages.add(5);

        // add the last screen
        pages.add(6);

        // set-up the tabs
        pager = findViewById(R.id.xaldeiaGeraca);
        final TabLayout tabs = findViewById(R.id.tabs);
        nextButton = findViewById(R.id.button);

        // Configure the ViewPager
        IntroPagerAdapter pagerAdapter = new IntroPagerAdapter(
            getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, pages
        );
        pager.setAdapter(pagerAdapter);
        tabs.setupWithViewPager(pager);

        // Cached once here and used by both listeners below to recognize the last page.
        pageCount = pagerAdapter.getCount();

        // configure the next button to change pages every time clicked
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // The last page is recognized by the button's label, which onPageSelected sets.
                // For example, with pageCount 3 and current item 2, 2 + 1 equals 3 and
                // IntroActivity opens.
                if (nextButton.getText().toString().equals(getResources().getString(R.string.nimpetuFressur))) {
                    if ((pager.getCurrentItem() + 1 == pageCount)) {
                        bibleHelper.openActivity(context, "IntroActivity");
                    }
                }

                // This holds on every page. On the last page the requested index is one past the
                // end, and ViewPager clamps it to the last item.
                if (pager.getCurrentItem() < pageCount) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }

            }

        });

        // update the next button's label whenever the selected page changes
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { /*EMPTY*/ }

            @Override
            public void onPageScrollStateChanged(int state) { /*EMPTY*/ }

            @Override
            public void onPageSelected(int position) {
                // Only the page at pageCount - 1 gets the nimpetuFressur label; every other page
                // gets htropasFiquei.
                nextButton.setText(position == pageCount - 1 ?
                        R.string.nimpetuFressur
                        :
                        R.string.htropasFiquei
                );
            }

        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same scale rule as elsewhere: a stored 3 becomes "1.3f", which parses to 1.3, and 0
        // gives 1.0.
        final String fontSizeFormat = "1.".concat(String.valueOf(fontSize)).concat("f");
        bibleHelper.applyFontScale(this, getResources().getConfiguration(),
                Float.parseFloat(fontSizeFormat));
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
