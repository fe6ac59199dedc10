/*
 * Account-registration screen built as a ViewPager of three fragments: register, loading and
 * verify, in that order. Pages are created by reflection from the PageFragment enum, and the goto
 * methods let those fragments move the pager. The back key is swallowed while the loading page is
 * current. An EXTRA_MESSAGE extra is shown as an alert on start. getPrefs gives the shared
 * preferences file where the login dialog keeps the last email.
 */
package se.ixdazo.sportbladet.spid.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.util.AbDialogHelper;

public class SpidRegisterActivity extends FragmentActivity {

    public static final String SPID_EMAIL_KEY = "spidEmailAddress";
    public static final String EXTRA_MESSAGE = "E_START_MESSAGE";
    /**
     * Result codes read by SpidLoginFragment.onActivityResult; only RESULT_FACEBOOK_LOGIN triggers
     * any action there.
     */
    public static final int RESULT_SHOW_LOGIN = 0x201;
    public static final int RESULT_FACEBOOK_LOGIN = 0x200;
    public static final int REQUEST_CODE = 0x100;

    private static final String SPID_PREFS_FILE_NAME = "spidSettings";

    private ViewPager mPager;

    /**
     * Each index is the pager position of its fragment. getItem looks pages up by index, so
     * indexes must be unique and run from 0 to count minus one; a gap makes getItem return null.
     */
    private enum PageFragment {
        PAGE_REGISTER(0, SpidRegisterFragment.class), PAGE_LOADING(1, SpidLoaderFragment.class),
        PAGE_VERIFY(2, SpidVerifyFragment.class);

        private int index;
        private Class<? extends Fragment> clazz;

        PageFragment(int index, Class<? extends Fragment> clazz) {
            this.index = index;
            this.clazz = clazz;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.spid_register_start);

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                super.setPrimaryItem(container, position, object);
            }

            @Override
            public int getCount() {
                // Three constants, so three pages.
                return PageFragment.values().length;
            }

            @Override
            public Fragment getItem(int position) {
                // Fragments are built through a public no-argument constructor with no arguments
                // bundle, which is why the loading page shows no text. Reflection failures are
                // rethrown unchecked.
                try {
                    for (PageFragment f : PageFragment.values()) {
                        if (f.index == position)
                            return f.clazz.newInstance();
                    }
                    return null;
                } catch (InstantiationException e) {
                    throw new RuntimeException(e);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        });

        Bundle bundle = getIntent().getExtras();

        if (bundle != null && bundle.containsKey(EXTRA_MESSAGE)) {

            AbDialogHelper.showAlertDialog(this, bundle.getString(EXTRA_MESSAGE));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only on the loading page (index 1), so the user cannot leave while a
        // request is running; other keys and pages behave normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && (mPager.getCurrentItem() == PageFragment.PAGE_LOADING.index)) {
            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }

    }

    public void gotoVerifyPage(String email) {
        // Looks up the verify page's email view in the activity's whole view tree, then sets the
        // text before switching to that page.
        TextView verifyEmail = (TextView) findViewById(R.id.spid_verify_email);
        verifyEmail.setText(email);
        mPager.setCurrentItem(PageFragment.PAGE_VERIFY.index);
    }

    public void gotoLoaderPage() {

        mPager.setCurrentItem(PageFragment.PAGE_LOADING.index);
    }

    public void gotoFirstPage() {

        mPager.setCurrentItem(PageFragment.PAGE_REGISTER.index);
    }

    /**
     * Private preferences file shared with SpidLoginFragment, which reads and writes
     * SPID_EMAIL_KEY in it.
     */
    public static SharedPreferences getPrefs(Context ctxt) {
        return ctxt.getSharedPreferences(SPID_PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }
}
