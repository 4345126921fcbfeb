/*
 * Displays one guide page: a title image, a content image and a start button that only the flagged
 * page shows. The three values travel in the arguments bundle and are copied into fields in
 * onCreateView. onViewCreated then draws them, and onSaveInstanceState writes them back under the
 * same keys, so a recreated fragment reads them from savedInstanceState instead. Tapping start
 * stores the version code, opens MainActivity with a popup flag and finishes the host activity.
 */
package com.solnotor.gezi.ui.activities.guide;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solnotor.gezi.R;
import com.solnotor.gezi.ui.activities.MainActivity;

import unnamed.AppConfig;
import unnamed.AppPrefs;

public class GuideFragment extends Fragment {
    @BindView(R.id.title)
    ImageView title;
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.start)
    Button start;

    private int titleResourceId;
    private int contentResourceId;
    private boolean showButton;


    /**
     * The framework keeps the arguments bundle with the fragment and restores it on recreation, so
     * these values survive without a custom constructor.
     */
    public static GuideFragment newInstance(int title, int content, boolean show) {
        GuideFragment fragment = new GuideFragment();

        Bundle args = new Bundle();
        args.putInt("arg_title_resource_id", title);
        args.putInt("arg_content_resource_id", content);
        args.putBoolean("arg_show_button", show);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_guide, parent, false);
        ButterKnife.bind(this, content);

        // Restore state
        if (savedInstanceState == null) {
            // Precondition: the fragment was created through newInstance, which is what supplies
            // these arguments.
            Bundle args = getArguments();
            titleResourceId = args.getInt("arg_title_resource_id");
            contentResourceId = args.getInt("arg_content_resource_id");
            showButton = args.getBoolean("arg_show_button", false);
        } else {
            titleResourceId = savedInstanceState.getInt("arg_title_resource_id");
            contentResourceId = savedInstanceState.getInt("arg_content_resource_id");
            showButton = savedInstanceState.getBoolean("arg_show_button", false);
        }
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // INVISIBLE rather than GONE keeps the button's space, so both images sit in the same
        // place on every page.
        start.setVisibility(showButton ? View.VISIBLE : View.INVISIBLE);
        title.setImageResource(titleResourceId);
        image.setImageResource(contentResourceId);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @OnClick({R.id.start})
    void start() {
        // Written before leaving, so the version code is stored even though the activity finishes
        // right after.
        AppPrefs.setGuideVersion(AppConfig.VERSION_CODE);

        Intent intent = new Intent();
        intent.setClass(getActivity(), MainActivity.class);
        intent.putExtra("flag_show_popup", true);
        startActivity(intent);
        // Called right after startActivity so these animations replace the default transition.
        getActivity().overridePendingTransition(R.anim.splash_animation_in, R.anim.splash_animation_out);
        // Finishing the guide keeps it off the back stack, so Back from the main screen does not
        // return here.
        getActivity().finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Uses the same keys as newInstance, so onCreateView reads either bundle with one set of
        // names.
        outState.putInt("arg_title_resource_id", titleResourceId);
        outState.putInt("arg_content_resource_id", contentResourceId);
        outState.putBoolean("arg_show_button", showButton);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }
}
