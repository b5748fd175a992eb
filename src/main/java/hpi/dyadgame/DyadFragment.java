/*
 * Shows seven attribute bars and an interpretation text, and turns touches on the bars into picks
 * on a shared DyadState. A touch in a bar's left half picks that attribute's LOW value; a touch in
 * the right half picks its HIGH value. DyadState then calls back onSelectionsInactive,
 * onSelectionActive and onSelectionSettled in that order. Those calls shrink the dropped bar, grow
 * the new one to a random width and look up the text for the current pair. onReset puts back the
 * default prompt. When a view is built for a state that already holds picks, onCreateView sets the
 * bars at fixed widths and refreshes the text directly.
 */
package hpi.dyadgame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class DyadFragment extends Fragment implements ISelectionListener, View.OnTouchListener {

    /**
     * Holds up to two picks and calls this fragment back. The same object can be handed over from
     * an older fragment through newInstance, which points its listener here.
     */
    private DyadState mDyadState;
    /**
     * Chooses the colours in onCreateView, so newInstance or onCreate must set it before the view
     * is built.
     */
    private DyadTheme mTheme;
    /**
     * One bar view per attribute class, each assigned in onCreateView; a bar stands for both the
     * HIGH and LOW values of its class.
     */
    private DyadAttributeView mAdjustmentWell;
    private DyadAttributeView mAmbitionWell;
    private DyadAttributeView mSociabilityWell;
    private DyadAttributeView mSensitivityWell;
    private DyadAttributeView mPrudenceWell;
    private DyadAttributeView mInquisitiveWell;
    private DyadAttributeView mLearningWell;
    private TextView mResetButton;

    /**
     * Shows either the default prompt or the interpretation found for the current pair of picks.
     */
    private TextView mHPIDescriptionText;

    /**
     * Source of the random bar widths chosen in onSelectionActive.
     */
    private Random mRand;

    /**
     * Arguments key under which the theme's enum name is stored and later read back by onCreate.
     */
    private static final String THEME_KEY = "THEME_KEY";

    /**
     * Convenience method that calls {@link DyadFragment#newInstance(DyadFragment, DyadTheme)} with defaults
     * @return new instance of DyadFragment
     */
    public static DyadFragment newInstance() {
        return newInstance(null, DyadTheme.DARK);
    }

    /**
     * Factory method for a new instance of DyadFragment
     * @param existingFragment Previous fragment from which to copy state
     * @param theme Theme for new fragment
     * @return A new instance of DyadFragment
     */
    public static DyadFragment newInstance(DyadFragment existingFragment, DyadTheme theme) {
        // Each call builds a fresh fragment; only the state object and the theme carry over from
        // an existing one.
        DyadFragment fragment = new DyadFragment();

        if(existingFragment != null) {
            // The state object is shared, not copied. Its listener is moved to the new fragment so
            // later callbacks update the new views instead of the old ones.
            fragment.setmDyadState(existingFragment.getmDyadState());
            fragment.getmDyadState().setListener(fragment);
        } else {
            // A new state begins with no picks, so isReset holds and onCreateView leaves every bar
            // as laid out.
            fragment.setmDyadState(new DyadState(fragment));
        }

        fragment.setmTheme(theme);


        Bundle args = new Bundle();
        // The system hands the arguments to a fragment that it rebuilds after process death.
        args.putString(THEME_KEY, theme.name());
        fragment.setArguments(args);

        // mRand and mDyadState are set by this factory, or by onCreate when the system has built
        // the fragment through the bare constructor.
        fragment.mRand = new Random();
        // Kept when the activity is recreated, so the picks, theme and random source stay.
        fragment.setRetainInstance(true);

        return fragment;
    }

    public DyadFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After process death the system rebuilds this fragment through the empty constructor. It
        // then starts with a reset state in the theme kept in its arguments.
        if(mDyadState == null) {
            mDyadState = new DyadState(this);
            // Relies on the arguments that newInstance stores; valueOf turns the stored
            // theme.name() back into the same constant.
            mTheme = DyadTheme.valueOf(getArguments().getString(THEME_KEY));
            mRand = new Random();
        }
    }

    /**
     * Used by newInstance. It does not touch the state's listener, which the caller must point at
     * this fragment.
     */
    public void setmDyadState(DyadState mDyadState) {
        this.mDyadState = mDyadState;
    }

    public void setmTheme(DyadTheme mTheme) {
        this.mTheme = mTheme;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment machinery attaches the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_dyad, container, false);

        // Each bar is found in the layout and given its label. These views are new on every call,
        // so a rebuilt view needs its bar widths restored further down.
        mAdjustmentWell = (DyadAttributeView) view.findViewById(R.id.adjustment_well);
        mAdjustmentWell.setmAttributeText(getResources().getString(R.string.table_label_adjustment));
        mAmbitionWell = (DyadAttributeView) view.findViewById(R.id.ambition_well);
        mAmbitionWell.setmAttributeText(getResources().getString(R.string.table_label_ambition));
        mSociabilityWell = (DyadAttributeView) view.findViewById(R.id.sociability_well);
        mSociabilityWell.setmAttributeText(getResources().getString(R.string.table_label_sociability));
        mSensitivityWell = (DyadAttributeView) view.findViewById(R.id.sensitivity_well);
        mSensitivityWell.setmAttributeText(getResources().getString(R.string.table_label_interpersonal_sensitivity));
        mPrudenceWell = (DyadAttributeView) view.findViewById(R.id.prudence_well);
        mPrudenceWell.setmAttributeText(getResources().getString(R.string.table_label_prudence));
        mInquisitiveWell = (DyadAttributeView) view.findViewById(R.id.inquisitive_well);
        mInquisitiveWell.setmAttributeText(getResources().getString(R.string.table_label_inquisitive));
        mLearningWell = (DyadAttributeView) view.findViewById(R.id.learning_well);
        mLearningWell.setmAttributeText(getResources().getString(R.string.table_label_learning_approach));

////////////////////////
//        Set Text Views   //
////////////////////////
        mHPIDescriptionText = (TextView) view.findViewById(R.id.hpi_description);

////////////////////////
//     Set Contents   //
////////////////////////

        int headerTextColor = getResources().getColor(mTheme == DyadTheme.DARK ?
                                                        R.color.dyad_text_color_dark_theme :
                                                        R.color.dyad_text_color_light_theme);
        // Collects every descendant of the header row tagged "column_text" and tints it for the
        // theme. Each match must be a TextView or the cast fails.
        ArrayList<View> columnHeaders = getViewsByTag((LinearLayout) view.findViewById(R.id.column_headers), "column_text");
        for(View header : columnHeaders) {
            ((TextView)header).setTextColor(headerTextColor);
        }

        int backgroundColor = getResources().getColor(mTheme == DyadTheme.DARK ?
                R.color.dyad_background_color_dark_theme :
                R.color.dyad_background_color_light_theme);
        View backgroundView = view.findViewById(R.id.dyad_background);
        backgroundView.setBackgroundColor(backgroundColor);

        // Hands the theme to every bar so that each can draw in matching colours.
        for(DyadAttributeView v : Arrays.asList(mAdjustmentWell, mAmbitionWell, mSociabilityWell, mSensitivityWell, mPrudenceWell, mInquisitiveWell, mLearningWell)) {
            v.setmTheme(mTheme);
        }

        // All seven bars share this fragment's onTouch, which tells them apart by comparing the
        // touched view with each field.
        mAdjustmentWell.setOnTouchListener(this);
        mAmbitionWell.setOnTouchListener(this);
        mSociabilityWell.setOnTouchListener(this);
        mSensitivityWell.setOnTouchListener(this);
        mPrudenceWell.setOnTouchListener(this);
        mInquisitiveWell.setOnTouchListener(this);
        mLearningWell.setOnTouchListener(this);

        // Restores picks held from an earlier view, such as after the activity is recreated while
        // the retained fragment keeps its state, or after newInstance passed on a state.
        if(!mDyadState.isReset()) {
            DyadState.Attribute selection1 = mDyadState.getSelection1();
            DyadState.Attribute selection2 = mDyadState.getSelection2();

            // Each pick is drawn at once at a fixed width, 0.8 for HIGH and 0.2 for LOW, instead
            // of the random animated widths a live pick gets. A null pick, as when only one has
            // been made, is skipped.
            for (DyadState.Attribute selection : Arrays.asList(selection1, selection2)) {
                if(selection != null) {
                    switch (selection) {
                        case ADJUSTMENT_HIGH:
                            mAdjustmentWell.setBarWidth(0.8f);
                            mAdjustmentWell.setmActive(true);
                            break;
                        case ADJUSTMENT_LOW:
                            mAdjustmentWell.setBarWidth(0.2f);
                            mAdjustmentWell.setmActive(true);
                            break;
                        case AMBITION_HIGH:
                            mAmbitionWell.setBarWidth(0.8f);
                            mAmbitionWell.setmActive(true);
                            break;
                        case AMBITION_LOW:
                            mAmbitionWell.setBarWidth(0.2f);
                            mAmbitionWell.setmActive(true);
                            break;
                        case SOCIABILITY_HIGH:
                            mSociabilityWell.setBarWidth(0.8f);
                            mSociabilityWell.setmActive(true);
                            break;
                        case SOCIABILITY_LOW:
                            mSociabilityWell.setBarWidth(0.2f);
                            mSociabilityWell.setmActive(true);
                            break;
                        case SENSITIVITY_HIGH:
                            mSensitivityWell.setBarWidth(0.8f);
                            mSensitivityWell.setmActive(true);
                            break;
                        case SENSITIVITY_LOW:
                            mSensitivityWell.setBarWidth(0.2f);
                            mSensitivityWell.setmActive(true);
                            break;
                        case PRUDENCE_HIGH:
                            mPrudenceWell.setBarWidth(0.8f);
                            mPrudenceWell.setmActive(true);
                            break;
                        case PRUDENCE_LOW:
                            mPrudenceWell.setBarWidth(0.2f);
                            mPrudenceWell.setmActive(true);
                            break;
                        case INQUISITIVE_HIGH:
                            mInquisitiveWell.setBarWidth(0.8f);
                            mInquisitiveWell.setmActive(true);
                            break;
                        case INQUISITIVE_LOW:
                            mInquisitiveWell.setBarWidth(0.2f);
                            mInquisitiveWell.setmActive(true);
                            break;
                        case LEARNING_HIGH:
                            mLearningWell.setBarWidth(0.8f);
                            mLearningWell.setmActive(true);
                            break;
                        case LEARNING_LOW:
                            mLearningWell.setBarWidth(0.2f);
                            mLearningWell.setmActive(true);
                            break;
                    }
                }
            }

            // Refills the description for the restored pair; with only one pick this changes
            // nothing.
            onSelectionSettled();
        }


        return view;
    }

    /**
     * Walks the tree depth-first and returns every descendant whose tag equals the given string. A
     * nested group's own matches come before the group itself, and the root is never checked. An
     * empty group gives an empty list.
     */
    private static ArrayList<View> getViewsByTag(ViewGroup root, String tag){
        ArrayList<View> views = new ArrayList<View>();
        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                views.addAll(getViewsByTag((ViewGroup) child, tag));
            }

            final Object tagObj = child.getTag();
            if (tagObj != null && tagObj.equals(tag)) {
                views.add(child);
            }

        }
        return views;
    }

    /**
     * Receives the picks DyadState dropped. Entries may be null, because select passes the old
     * second pick even when there was none, and null entries are skipped. Each dropped pick's bar
     * is marked inactive and shrunk over 200 ms from its current width down to 0.025.
     */
    @Override
    public void onSelectionsInactive(final DyadState.Attribute... selections) {
        for(DyadState.Attribute selection : selections) {
            if(selection != null) {
                Log.d("", "Setting selection inactive " + selection);

                DyadAttributeView dyadAttributeView = null;

                // HIGH and LOW of one class share a bar, so both cases choose the same view.
                switch(selection) {
                    case ADJUSTMENT_HIGH:
                    case ADJUSTMENT_LOW:
                        dyadAttributeView = mAdjustmentWell;
                        mAdjustmentWell.setmActive(false);
                        break;
                    case AMBITION_HIGH:
                    case AMBITION_LOW:
                        dyadAttributeView = mAmbitionWell;
                        mAmbitionWell.setmActive(false);
                        break;
                    case SOCIABILITY_HIGH:
                    case SOCIABILITY_LOW:
                        dyadAttributeView = mSociabilityWell;
                        mSociabilityWell.setmActive(false);
                        break;
                    case SENSITIVITY_HIGH:
                    case SENSITIVITY_LOW:
                        dyadAttributeView = mSensitivityWell;
                        mSensitivityWell.setmActive(false);
                        break;
                    case PRUDENCE_HIGH:
                    case PRUDENCE_LOW:
                        dyadAttributeView = mPrudenceWell;
                        mPrudenceWell.setmActive(false);
                        break;
                    case INQUISITIVE_HIGH:
                    case INQUISITIVE_LOW:
                        dyadAttributeView = mInquisitiveWell;
                        mInquisitiveWell.setmActive(false);
                        break;
                    case LEARNING_HIGH:
                    case LEARNING_LOW:
                        dyadAttributeView = mLearningWell;
                        mLearningWell.setmActive(false);
                        break;
                }

                final DyadAttributeView fDyadAttributeView = dyadAttributeView;
                // The property name "barWidth" makes the animator call the view's setBarWidth on
                // each frame, starting from the width the bar has right now.
                ObjectAnimator animation = ObjectAnimator.ofFloat(dyadAttributeView, "barWidth", dyadAttributeView.getBarWidth(), 0.025f);
                animation.setDuration(200);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                // Invalidating on each update makes the bar redraw at the width just set.
                animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        fDyadAttributeView.invalidate();
                    }
                });
                animation.start();
            }
        }

        Log.d("", "Current state : " + mDyadState);
    }

    /**
     * Marks the newly picked bar active and animates it to a random width on the HIGH or LOW side.
     */
    @Override
    public void onSelectionActive(DyadState.Attribute selection) {
        Log.d("", "Setting selection active " + selection);
        Log.d("", "Current state : " + mDyadState);

        // The bar animates from its current width to the target, whichever way it moves.
        float startWidth = 0, endWidth = 0;
        DyadAttributeView dyadAttributeView = null;

        // HIGH targets fall in [0.65, 0.80) and LOW targets in [0.10, 0.25). A draw of 0.4 gives
        // 0.71 as a HIGH target or 0.16 as a LOW one; the two targets come from separate draws.
        float targetHigh = mRand.nextFloat() * 0.15f + 0.65f;
        float targetLow = mRand.nextFloat() * 0.15f + 0.10f;
        // Each of the fourteen Attribute constants has a case here, so a non-null pick always
        // finds its bar and the target for its side.
        switch(selection) {
            case ADJUSTMENT_HIGH:
                startWidth = mAdjustmentWell.getBarWidth();
                endWidth = targetHigh;
                dyadAttributeView = mAdjustmentWell;
                mAdjustmentWell.setmActive(true);
                break;
            case ADJUSTMENT_LOW:
                startWidth = mAdjustmentWell.getBarWidth();
                endWidth = targetLow;
                dyadAttributeView = mAdjustmentWell;
                mAdjustmentWell.setmActive(true);
                break;
            case AMBITION_HIGH:
                startWidth = mAmbitionWell.getBarWidth();
                endWidth = targetHigh;
                dyadAttributeView = mAmbitionWell;
                mAmbitionWell.setmActive(true);
                break;
            case AMBITION_LOW:
                startWidth = mAmbitionWell.getBarWidth();
                endWidth = targetLow;
                dyadAttributeView = mAmbitionWell;
                mAmbitionWell.setmActive(true);
                break;
            case SOCIABILITY_HIGH:
                startWidth = mSociabilityWell.getBarWidth();
                endWidth = targetHigh;
                dyadAttributeView = mSociabilityWell;
                mSociabilityWell.setmActive(true);
                break;
            case SOCIABILITY_LOW:
                startWidth = mSociabilityWell.getBarWidth();
                endWidth = targetLow;
                dyadAttributeView = mSociabilityWell;
                mSociabilityWell.setmActive(true);
                break;
            case SENSITIVITY_HIGH:
                startWidth = mSensitivityWell.getBarWidth();
                endWidth = targetHigh;
                dyadAttributeView = mSensitivityWell;
                mSensitivityWell.setmActive(true);
                break;
            case SENSITIVITY_LOW:
                startWidth = mSensitivityWell.getBarWidth();
                endWidth = targetLow;
                dyadAttributeView = mSensitivityWell;
                mSensitivityWell.setmActive(true);
                break;
            case PRUDENCE_HIGH:
                startWidth = mPrudenceWell.getBarWidth();
                endWidth = targetHigh;
                dyadAttributeView = mPrudenceWell;
                mPrudenceWell.setmActive(true);
                break;
            case PRUDENCE_LOW:
                startWidth = mPrudenceWell.getBarWidth();
                endWidth = targetLow;
                dyadAttributeView = mPrudenceWell;
                mPrudenceWell.setmActive(true);
                break;
            case INQUISITIVE_HIGH:
                startWidth = mInquisitiveWell.getBarWidth();
                endWidth = targetHigh;
                dyadAttributeView = mInquisitiveWell;
                mInquisitiveWell.setmActive(true);
                break;
            case INQUISITIVE_LOW:
                startWidth = mInquisitiveWell.getBarWidth();
                endWidth = targetLow;
                dyadAttributeView = mInquisitiveWell;
                mInquisitiveWell.setmActive(true);
                break;
            case LEARNING_HIGH:
                startWidth = mLearningWell.getBarWidth();
                endWidth = targetHigh;
                dyadAttributeView = mLearningWell;
                mLearningWell.setmActive(true);
                break;
            case LEARNING_LOW:
                startWidth = mLearningWell.getBarWidth();
                endWidth = targetLow;
                dyadAttributeView = mLearningWell;
                mLearningWell.setmActive(true);
                break;
        }

        final DyadAttributeView fDyadAttributeView = dyadAttributeView;
        // Uses the same 200 ms eased timing as the shrink of dropped bars, so a shrink and a grow
        // triggered by one select run side by side.
        ObjectAnimator animation = ObjectAnimator.ofFloat(dyadAttributeView, "barWidth", startWidth, endWidth);
        animation.setDuration(200);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                fDyadAttributeView.invalidate();
            }
        });
        animation.start();
    }

    @Override
    public void onSelectionSettled() {
        DyadState.Attribute selection1 = mDyadState.getSelection1();
        DyadState.Attribute selection2 = mDyadState.getSelection2();

        if(selection1 != null && selection2 != null) {
            // sort selections so as to match
            if (selection1.getAttributeClass().compareTo(selection2.getAttributeClass()) > 0) {
                DyadState.Attribute temp = selection1;
                selection1 = selection2;
                selection2 = temp;
            }

            // Because the pair is ordered by class name, the key does not depend on pick order.
            // Picks PRUDENCE_LOW then AMBITION_HIGH are swapped, since "Prudence" sorts after
            // "Ambition", and both orders give HASInterpretationKeyAmbitionHIGHPrudenceLOW.
            String key = "HASInterpretationKey" + selection1.toKey() + selection2.toKey();

            // getIdentifier returns 0 when no string resource of that name exists under the given
            // package, and the error text below is shown instead.
            int descriptionId = getResources().getIdentifier(key, "string", getClass().getPackage().getName());

            if(descriptionId != 0) {
                mHPIDescriptionText.setText(descriptionId);
            } else {
                mHPIDescriptionText.setText("ERROR: Failed to match interpretation\nkey: "+key);
            }

            // The interpretation is laid out from the top-left, while onReset centres the default
            // prompt.
            mHPIDescriptionText.setGravity(Gravity.NO_GRAVITY);
        }

    }

    @Override
    public void onReset() {
        mHPIDescriptionText.setGravity(Gravity.CENTER);
        mHPIDescriptionText.setText(R.string.hpi_description_default_text);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only the first press of a gesture picks anything; moves and releases change nothing.
        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if(view instanceof DyadAttributeView) {
                // A press that lands outside the bar area is ignored.
                if(((DyadAttributeView)view).touchInBar(motionEvent)) {
                    boolean setLow = ((DyadAttributeView)view).touchInLeftHalfOfBar(motionEvent);

                    // The touched view decides the attribute class, and setLow decides the side:
                    // the left half gives LOW and the right half gives HIGH.
                    if(view.equals(mAdjustmentWell)) {
                        if(setLow) {
                            mDyadState.select(DyadState.Attribute.ADJUSTMENT_LOW);
                        } else {
                            mDyadState.select(DyadState.Attribute.ADJUSTMENT_HIGH);
                        }
                    } else if(view.equals(mAmbitionWell)) {
                        if(setLow) {
                            mDyadState.select(DyadState.Attribute.AMBITION_LOW);
                        } else {
                            mDyadState.select(DyadState.Attribute.AMBITION_HIGH);
                        }
                    } else if(view.equals(mSociabilityWell)) {
                        if(setLow) {
                            mDyadState.select(DyadState.Attribute.SOCIABILITY_LOW);
                        } else {
                            mDyadState.select(DyadState.Attribute.SOCIABILITY_HIGH);
                        }
                    } else if(view.equals(mSensitivityWell)) {
                        if(setLow) {
                            mDyadState.select(DyadState.Attribute.SENSITIVITY_LOW);
                        } else {
                            mDyadState.select(DyadState.Attribute.SENSITIVITY_HIGH);
                        }
                    } else if(view.equals(mPrudenceWell)) {
                        if(setLow) {
                            mDyadState.select(DyadState.Attribute.PRUDENCE_LOW);
                        } else {
                            mDyadState.select(DyadState.Attribute.PRUDENCE_HIGH);
                        }
                    } else if(view.equals(mInquisitiveWell)) {
                        if(setLow) {
                            mDyadState.select(DyadState.Attribute.INQUISITIVE_LOW);
                        } else {
                            mDyadState.select(DyadState.Attribute.INQUISITIVE_HIGH);
                        }
                    } else if(view.equals(mLearningWell)) {
                        if(setLow) {
                            mDyadState.select(DyadState.Attribute.LEARNING_LOW);
                        } else {
                            mDyadState.select(DyadState.Attribute.LEARNING_HIGH);
                        }
                    }
                }
            }
        }
        // Returning true for every event consumes the whole gesture, so the bar's own onTouchEvent
        // is not called for it.
        return true;
    }

    /**
     * Lets newInstance hand this state to a replacement fragment.
     */
    public DyadState getmDyadState() {
        return mDyadState;
    }

}
