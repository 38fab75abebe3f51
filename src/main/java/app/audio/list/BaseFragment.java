/*
 * Supplies a base for fragments that show a subclass-chosen layout. onCreateView inflates
 * getLayoutId(), then onViewCreated calls setupViews() and only afterwards looks up the toolbar,
 * so getToolbar() is still unset inside the first setupViews(). The paused flag follows
 * onResume/onStop, and the context seen in onAttach is kept for getContext(). The navigation
 * helpers put another BaseFragment into view_container (or a given container) on the activity's
 * fragment manager and add each change to the back stack. They can use slide animations and can
 * commit allowing state loss.
 */
package app.audio.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.editor.video.videomaker.std.R;

public abstract class BaseFragment extends Fragment {

    /**
     * Set in onAttach; getContext() falls back to the framework value while this is still null.
     */
    private Context context = null;
    private Toolbar toolbar = null;
    /**
     * False from onResume until onStop, so it stays false during onPause; subclasses pass it as
     * allowStateLoss when navigating.
     */
    public boolean paused = false;

    /**
     * Inflated by onCreateView without attaching to the container, which the fragment manager does
     * itself.
     */
    protected abstract int getLayoutId();

    /**
     * Runs from onViewCreated, so getView() and findView() already work here, but initToolbar()
     * has not run yet.
     */
    public abstract void setupViews();

    /**
     * Puts the fragment in place of whatever is in view_container, with an unnamed back-stack
     * entry so Back restores the previous one. commitAllowingStateLoss does not throw after the
     * activity's state is saved. Any exception, such as requireActivity() on a detached fragment,
     * is caught and printed, so nothing happens.
     */
    public void replaceWithAnimation(BaseFragment fragment, boolean allowStateLoss) {
        try {
            FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
            // The four arguments are enter, exit, pop-enter and pop-exit, so Back plays the same
            // pair of animations.
            transaction.setCustomAnimations(R.anim.animation_left_to_right, R.anim.animation_right_to_left, R.anim.animation_left_to_right, R.anim.animation_right_to_left);
            transaction.replace(R.id.view_container, fragment).addToBackStack(null);
            if (allowStateLoss) {
                transaction.commitAllowingStateLoss();
            } else {
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same as replaceWithAnimation but with the default transition.
     */
    public void replaceFragment(BaseFragment fragment, boolean allowStateLoss) {
        try {
            FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.view_container, fragment).addToBackStack(null);
            if (allowStateLoss) {
                transaction.commitAllowingStateLoss();
            } else {
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a created view (after onCreateView, before onDestroyView), otherwise getView() is
     * null. The result is cast to whatever T the caller expects, so a wrong type fails with
     * ClassCastException at the call site.
     */
    public <T extends View> T findView(@IdRes int viewID) {
        return getView().findViewById(viewID);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void initToolbar() {
        // Stays null if the layout has no view with the toolbar id.
        this.toolbar = findView(R.id.toolbar);
    }



    public boolean isPaused() {
        return paused;
    }

    /**
     * Unlike replace, add leaves the current fragment in the container beneath the new one.
     */
    public void addWithAnimation(BaseFragment fragment, boolean allowStateLoss) {
        try {
            FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.animation_left_to_right, R.anim.animation_right_to_left, R.anim.animation_left_to_right, R.anim.animation_right_to_left);
            transaction.add(R.id.view_container, fragment).addToBackStack(null);
            if (allowStateLoss) {
                transaction.commitAllowingStateLoss();
            } else {
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the fragment over the given container of the activity, e.g. a player in
     * view_container1, and adds the change to the back stack.
     */
    public void addFragment(BaseFragment fragment, @IdRes int containerId) {
        try {
            // Only a normal commit is tried; a failure, including one after state is saved, is
            // printed and the fragment is not added.
            requireActivity().getSupportFragmentManager().beginTransaction().add(containerId, fragment).addToBackStack(null).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries a normal commit first; if that throws, it builds a new transaction and commits it
     * allowing state loss. An exception from that retry is not caught here.
     */
    public void addFragmentSafely(BaseFragment fragment) {
        try {
            requireActivity().getSupportFragmentManager().beginTransaction().add(R.id.view_container, fragment).addToBackStack(null).commit();
        } catch (Exception e) {
            requireActivity().getSupportFragmentManager().beginTransaction().add(R.id.view_container, fragment).addToBackStack(null).commitAllowingStateLoss();
            e.printStackTrace();
        }
    }

    @Override
    public Context getContext() {
        return context != null ? context : super.getContext();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        paused = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupViews runs before initToolbar, so subclasses cannot read the toolbar during setup.
        setupViews();
        initToolbar();
    }
}
