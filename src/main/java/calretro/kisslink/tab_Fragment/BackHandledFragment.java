/*
 * Base class for screens that draw on views owned by the hosting activity rather than by the
 * fragment itself. onCreate requires the host to implement BackHandledInterface, then looks up
 * shared views in the activity layout and opens the default SharedPreferences: the two overlay
 * layers, the title bar widgets, the two dialog views and the progress bar. Subclasses call the
 * show and hide helpers to change those views, and must implement onBackPressed. onStart tells the
 * host that this fragment is the selected one. The progress helpers post their changes through a
 * Handler made in onCreate.
 */
package calretro.kisslink.tab_Fragment;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import calretro.kisslink.MyAffirmCancelDialog;
import calretro.kisslink.R;
import calretro.kisslink.editTextDialog;

public abstract class BackHandledFragment extends Fragment {
    /**
     * Set in onCreate from the host activity; onStart uses it to report this fragment as the
     * selected one.
     */
    protected BackHandledInterface mBackHandledInterface;

    /**
     * Static, so every subclass instance shares these two dialog views, and each onCreate
     * overwrites them with the views found in the current host activity.
     */
    public static MyAffirmCancelDialog mMyAffirmCancelDialog;
    public static editTextDialog editTextDialog;

    public RelativeLayout relativelayout_imageview_erweima, relativelayout_loading_progressbar;
    public ImageView imageview_erweima;

    public  TextView titleKaBao,top_bar_title;
    public ImageView title_logo_img;
    public ImageButton titleBackBtn,titleEditBtn;

    public ProgressBar progressBar;

    private View title_view;
    private Handler handler;

    /**
     * Default preferences, which subclasses use for persisted UI state; changes made through
     * editor only take effect once commit or apply is called.
     */
    public SharedPreferences pref;
    public SharedPreferences.Editor editor;

    @Override
    public void onResume() {
        super.onResume();
        //统计页面
        MobclickAgent.onPageStart("BackHandledFragment");
    }


    @Override
    public void onPause() {
        super.onPause();
        //统计页面
        MobclickAgent.onPageEnd("BackHandledFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fails at once if the host does not implement the interface, so onStart can rely on
        // mBackHandledInterface being non-null.
        if (!(getActivity() instanceof BackHandledInterface)) {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        } else {
            this.mBackHandledInterface = (BackHandledInterface) this.getActivity();
        }
        // The Handler binds to the Looper of the thread running onCreate, so posted progress
        // updates run on that thread.
        handler = new Handler();
        // The lookups search the activity's layout, not this fragment's view; if this id is
        // missing, findViewById returns null and the setOnClickListener call below throws a
        // NullPointerException.
        relativelayout_imageview_erweima = (RelativeLayout) getActivity().findViewById(R.id.relativelayout_imageview_erweima);
        relativelayout_imageview_erweima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping anywhere on this overlay dismisses it.
                relativelayout_imageview_erweima.setVisibility(View.GONE);
            }
        });
        relativelayout_loading_progressbar= (RelativeLayout) getActivity().findViewById(R.id.relativelayout_loading_progressbar);
        // 拦截加载层的点击，避免点到下面的界面
        relativelayout_loading_progressbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        imageview_erweima= (ImageView) getActivity().findViewById(R.id.imageview_erweima);
        titleKaBao= (TextView) getActivity().findViewById(R.id.title_kabao);
        top_bar_title= (TextView) getActivity().findViewById(R.id.top_bar_title);
        title_logo_img= (ImageView) getActivity().findViewById(R.id.title_logo_img);

        titleBackBtn= (ImageButton) getActivity().findViewById(R.id.title_back_img);
        titleEditBtn= (ImageButton) getActivity().findViewById(R.id.switch_ap_btn);
        // These dialogs are views inside the activity layout, so showing or hiding them is only a
        // visibility change.
        mMyAffirmCancelDialog = (MyAffirmCancelDialog) getActivity().findViewById(R.id.main_mydialog);
        editTextDialog = (calretro.kisslink.editTextDialog) getActivity().findViewById(R.id.main_edit_text_dialog);
        progressBar = (ProgressBar) getActivity().findViewById(R.id.loading_progressbar);
        title_view = (View) getActivity().findViewById(R.id.title_view);
        pref= PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor=pref.edit();
    }

    public void setEditDialogVISIBLE(){
        // Null-checked because the field is static and the id may be absent from a host layout.
        if (editTextDialog != null)
            editTextDialog.setVisibility(View.VISIBLE);
    }

    public void setDialogVISIBLE(){
        if (mMyAffirmCancelDialog != null)
            mMyAffirmCancelDialog.setVisibility(View.VISIBLE);
    }

    public void setEditDialogGONE(){
        if (editTextDialog != null)
            editTextDialog.setVisibility(View.GONE);
    }

    public void setDialogGONE(){
        if (mMyAffirmCancelDialog != null)
            mMyAffirmCancelDialog.setVisibility(View.GONE);
    }

    /**
     * Unlike the dialog helpers this is not null-checked, so the host layout must contain
     * title_view.
     */
    public void setTitleViewVISIBLE(){
        title_view.setVisibility(View.VISIBLE);
    }

    public void setTitleViewGone(){
        title_view.setVisibility(View.GONE);
    }

    public abstract boolean onBackPressed();

    /**
     *设置标题栏显示编辑按钮
     */
    public void setTitleShowEdit(){
        // Back and edit buttons share one title-bar slot; each helper makes one visible and hides
        // the other.
        titleBackBtn.setVisibility(View.GONE);
        titleEditBtn.setVisibility(View.VISIBLE);
    }

    /**
     *设置标题栏显示回退按钮
     */
    public void setTitleShowBack(){
        titleBackBtn.setVisibility(View.VISIBLE);
        titleEditBtn.setVisibility(View.GONE);
        // The listener is reset on every call, and a tap pops the top entry of the fragment back
        // stack.
        titleBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //用于回退到上一个Fragment
                getFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void onStart() {
        //告诉FragmentActivity，当前Fragment在栈顶
        super.onStart();
        // Runs on every start, so the fragment started most recently is the one the host holds as
        // selected.
        mBackHandledInterface.setSelectedFragment(this);
    }

    //设置进度框不可见
    public void setProgressBarGone(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // If progressBar is null, the else branch still hides the loading layer when it is
                // visible.
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                    relativelayout_loading_progressbar.setVisibility(View.GONE);
                } else if (relativelayout_loading_progressbar.getVisibility() == View.VISIBLE) {
                    relativelayout_loading_progressbar.setVisibility(View.GONE);
                }
            }
        });
    }

    //设置进度框可见
    public void setProgressBarVisible(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Does nothing when progressBar is null or already visible, so repeated calls do
                // not toggle the layer.
                if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                    relativelayout_loading_progressbar.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
