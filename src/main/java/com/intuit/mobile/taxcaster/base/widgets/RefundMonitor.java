/*
 * Drives a gauge with three groups of views, one each for an amount due, a zero balance and a
 * refund, each made of a track, an indicator and a value box. initializeViews looks up every view
 * under the given root and must run before anything else. initialize then records a starting type
 * and amount without animating. updateValues compares that stored state with the new one and
 * starts ValueAnimators that cross-fade the groups' alpha, count the shown dollar amount and turn
 * the indicators. Every indicator receives the same angle and every value box the same amount, so
 * alpha alone decides which group the user sees.
 */
package com.intuit.mobile.taxcaster.base.widgets;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.TextView;

import com.intuit.mobile.taxcaster.R;

import java.text.NumberFormat;
import java.util.Locale;

public class RefundMonitor {

    /**
     * Root passed to initializeViews; every later view lookup in this class runs against it.
     */
    View mRefundMonitorView;

    /**
     * Assigned straight from findViewById, so these are View subclasses that also take an angle
     * through setDegree.
     */
    IndicatorViews indicator_view_due;
    IndicatorViews indicator_view_zero;
    IndicatorViews indicator_view_refund;

    /**
     * Wrappers built in initializeViews, each applying visibility, alpha and the formatted amount
     * to one value box.
     */
    ValueViews value_view_due;
    ValueViews value_view_zero;
    ValueViews value_view_refund;

    /**
     * Milliseconds, as ValueAnimator takes them. Crossing straight between due and refund runs two
     * legs of HALF_ANIM_DURATION, the second delayed by the first, so it lasts as long as one
     * FULL_ANIM_DURATION move.
     */
    private final int FULL_ANIM_DURATION = 500;
    private final int HALF_ANIM_DURATION = 250;
    /**
     * Amount that maps to a full 90-degree turn; anything larger is clamped to 90.
     */
    private final int MAX_REFUND_VALUE = 10000;

    View track_view_due;
    View track_view_zero;
    View track_view_refund;

    /**
     * Last amount and type given to initialize or updateValues; the next updateValues animates
     * from them.
     */
    long mAmount;

    public enum Type {
        DUE,ZERO,REFUND
    }
    /**
     * Stays null until initialize or updateValues runs; isInitialized tests exactly this.
     */
    Type mType;

    /**
     * Called once with the inflated gauge layout before initialize or updateValues, since every
     * other method dereferences the fields set here.
     */
    public void initializeViews(View v) {

        mRefundMonitorView = v;


        track_view_due = mRefundMonitorView.findViewById(R.id.track_view_due);
        track_view_zero = mRefundMonitorView.findViewById(R.id.track_view_zero);
        track_view_refund = mRefundMonitorView.findViewById(R.id.track_view_refund);

        indicator_view_due = mRefundMonitorView.findViewById(R.id.indicator_view_due);
        indicator_view_zero = mRefundMonitorView.findViewById(R.id.indicator_view_zero);
        indicator_view_refund = mRefundMonitorView.findViewById(R.id.indicator_view_refund);


        value_view_due = new ValueViews();
        value_view_due.initializeViews(mRefundMonitorView.findViewById(R.id.value_view_due));
        value_view_zero = new ValueViews();
        value_view_zero.initializeViews(mRefundMonitorView.findViewById(R.id.value_view_zero));
        value_view_refund = new ValueViews();
        value_view_refund.initializeViews(mRefundMonitorView.findViewById(R.id.value_view_refund));

        // Every group is made visible, and the alpha calls below then leave only the zero group
        // opaque.
        showZeros();
        showDues();
        showRefunds();

        setAlphaOnDues(0.f);
        setAlphaOnRefunds(0.f);
        setAlphaOnZeros(1.f);

    }

    /**
     * initializeViews does not set mType, so this stays false after it until initialize or
     * updateValues has run.
     */
    public boolean isInitialized() {
       return mType != null;
    }

    /**
     * Stores state only and touches no view. For example, initialize(REFUND, 500) followed by
     * updateValues(REFUND, 1500) counts the value from 500 up to 1500.
     */
    public void initialize(Type type, long amount) {
        mType = type;
        mAmount = amount;

    }

    private void hideRefunds() {
        track_view_refund.setVisibility(View.GONE);
        indicator_view_refund.setVisibility(View.GONE);
        value_view_refund.setVisibility(View.GONE);
    }

    private void showRefunds() {
        track_view_refund.setVisibility(View.VISIBLE);
        indicator_view_refund.setVisibility(View.VISIBLE);
        value_view_refund.setVisibility(View.VISIBLE);
    }

    private void hideDues() {
        track_view_due.setVisibility(View.GONE);
        indicator_view_due.setVisibility(View.GONE);
        value_view_due.setVisibility(View.GONE);
    }

    private void showDues() {
        track_view_due.setVisibility(View.VISIBLE);
        indicator_view_due.setVisibility(View.VISIBLE);
        value_view_due.setVisibility(View.VISIBLE);
    }

    private void hideZeros() {
        track_view_zero.setVisibility(View.GONE);
        indicator_view_zero.setVisibility(View.GONE);
        value_view_zero.setVisibility(View.GONE);
    }
    private void showZeros() {
        track_view_zero.setVisibility(View.VISIBLE);
        indicator_view_zero.setVisibility(View.VISIBLE);
        value_view_zero.setVisibility(View.VISIBLE);
    }

    /**
     * One animator drives all three indicators, so they always hold the same angle whichever group
     * is visible.
     */
    private void animateIndicator(float fromValue, float toValue, int duration, int startDelay) {

        ValueAnimator anim = ValueAnimator.ofFloat(fromValue, toValue);
        anim.setDuration(duration);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animValue = (float)animation.getAnimatedValue();
                indicator_view_due.setDegree(animValue);
                indicator_view_zero.setDegree(animValue);
                indicator_view_refund.setDegree(animValue);
            }
        });

        // A zero delay is simply not passed on, leaving the animator to start at once.
        if (startDelay != 0) {
            anim.setStartDelay(startDelay);
        }
        anim.start();

    }

    private void animateAmounts(long fromValue, long toValue, int duration, int startDelay) {

        // ValueAnimator.ofInt takes ints, so the long amounts are narrowed here and values outside
        // int range wrap.
        ValueAnimator anim = ValueAnimator.ofInt((int)fromValue, (int)toValue);
        anim.setDuration(duration);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The boxed Integer from the animator is widened back to long for updateAmount.
                long animValue = (int)animation.getAnimatedValue();
                value_view_due.updateAmount(animValue);
                value_view_refund.updateAmount(animValue);
                value_view_zero.updateAmount(animValue);
            }
        });

        if (startDelay != 0) {
            anim.setStartDelay(startDelay);
        }
        anim.start();

    }

    /**
     * Fades the whole due group (track, indicator and value box together) between the two alpha
     * values.
     */
    private void animateDuesAlpha(float fromValue, float toValue, int duration, int startDelay) {

        ValueAnimator anim = ValueAnimator.ofFloat(fromValue, toValue);
        anim.setDuration(duration);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animValue = (float)animation.getAnimatedValue();
                setAlphaOnDues(animValue);
            }
        });

        if (startDelay != 0) {
            anim.setStartDelay(startDelay);
        }
        anim.start();

    }

    private void setAlphaOnDues(float alpha) {
        track_view_due.setAlpha(alpha);
        indicator_view_due.setAlpha(alpha);
        value_view_due.setAlpha(alpha);

    }

    private void animateRefundsAlpha(float fromValue, float toValue, int duration, int startDelay) {

        ValueAnimator anim = ValueAnimator.ofFloat(fromValue, toValue);
        anim.setDuration(duration);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animValue = (float)animation.getAnimatedValue();
                setAlphaOnRefunds(animValue);
            }
        });

        if (startDelay != 0) {
            anim.setStartDelay(startDelay);
        }
        anim.start();

    }

    private void setAlphaOnRefunds(float alpha) {
        track_view_refund.setAlpha(alpha);
        indicator_view_refund.setAlpha(alpha);
        value_view_refund.setAlpha(alpha);
    }

    private void animateZerosAlpha(float fromValue, float toValue, int duration, int startDelay) {

        ValueAnimator anim = ValueAnimator.ofFloat(fromValue, toValue);
        anim.setDuration(duration);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animValue = (float)animation.getAnimatedValue();
                setAlphaOnZeros(animValue);
            }
        });

        if (startDelay != 0) {
            anim.setStartDelay(startDelay);
        }
        anim.start();

    }

    private void setAlphaOnZeros(float alpha) {
        track_view_zero.setAlpha(alpha);
        indicator_view_zero.setAlpha(alpha);
        value_view_zero.setAlpha(alpha);
    }

    /**
     * Saves the new state first, then picks animations from the old and new pair. A null old type
     * matches none of the named cases and takes the final branch, as if the old type were REFUND.
     */
    public void updateValues(Type newType, long amount) {

        long oldAmount = mAmount;
        Type oldType = mType;
        mAmount = amount;
        mType = newType;

        // Same type: only the amount and the needle move, and an unchanged amount starts no
        // animation. For ZERO to ZERO the amount still animates but the needle does not, since
        // neither DUE nor REFUND matches below.
        if (oldType == newType) {
            if (oldAmount != amount) {
                animateAmounts(oldAmount, amount, FULL_ANIM_DURATION, 0);

                float toDegree = 0f;
                float fromDegree = 0f;
                // The product and quotient are computed in long and truncated before becoming a
                // float: 2500 gives 225000 / 10000 = 22, not 22.5. An amount of 15000 gives 135,
                // which the clamp below lowers to 90.
                toDegree = amount * 90 / MAX_REFUND_VALUE;
                fromDegree = oldAmount * 90 / MAX_REFUND_VALUE;
                if (oldAmount > MAX_REFUND_VALUE)
                {
                    fromDegree = 90.f; // we are at max right now.
                }
                if (amount > MAX_REFUND_VALUE)
                {
                    toDegree = 90.f; // we are at max right now.
                }
                // A due amount turns the needle to negative angles and a refund to positive ones,
                // so the two sides mirror each other around zero.
                if (oldType == Type.DUE) {
                    animateIndicator(-fromDegree, -toDegree, FULL_ANIM_DURATION, 0);
                } else if(oldType == Type.REFUND) {
                    animateIndicator(fromDegree, toDegree, FULL_ANIM_DURATION, 0);

                }
            }


        } else {

            if (oldType == Type.ZERO) {
                // old is zero, and new is due or refund
                // 0 to due ...  move the zero track to hide
                //set zero to be hidden
                // and show due
                if (newType == Type.DUE){
                    // Both fades run over the same full duration with no delay, so the zero group
                    // fades out while the due group fades in.
                    animateZerosAlpha(1.f, 0.f, FULL_ANIM_DURATION, 0);
                    animateDuesAlpha(0.f, 1.f, FULL_ANIM_DURATION, 0);
                    float toDegree = 0f;
                    float fromDegree = 0f;
                    fromDegree = oldAmount * 90 / MAX_REFUND_VALUE;
                    toDegree = amount * 90 / MAX_REFUND_VALUE;
                    if (oldAmount > MAX_REFUND_VALUE) {
                        fromDegree = 90.f; // we are at max right now.
                    }
                    if (amount > MAX_REFUND_VALUE) {
                        toDegree = 90.f; // we are at max right now.
                    }
                    animateIndicator(-fromDegree, -toDegree, FULL_ANIM_DURATION, 0);


                } else {
                    animateZerosAlpha(1.f, 0.f, FULL_ANIM_DURATION, 0);
                    animateRefundsAlpha(0.f, 1.f, FULL_ANIM_DURATION, 0);
                    float fromDegree = oldAmount * 90 / MAX_REFUND_VALUE;
                    float toDegree = amount * 90 / MAX_REFUND_VALUE;
                    if (oldAmount > MAX_REFUND_VALUE) {
                        fromDegree = 90.f; // we are at max right now.
                    }
                    if (amount > MAX_REFUND_VALUE) {
                        toDegree = 90.f; // we are at max right now.
                    }
                    animateIndicator(fromDegree, toDegree, FULL_ANIM_DURATION, 0);
                }

                // Shared by both branches above; the count runs alongside the fades.
                animateAmounts(oldAmount, amount, FULL_ANIM_DURATION, 0);

            } else if (oldType == Type.DUE) {

                // change due to refund
                // change due to zero
                if (newType == Type.ZERO) {
                    animateZerosAlpha(0.f, 1.f, FULL_ANIM_DURATION, 0);
                    animateDuesAlpha(1.f, 0.f, FULL_ANIM_DURATION, 0);
                    animateAmounts(oldAmount, amount, FULL_ANIM_DURATION, 0);
                    float fromDegree = 90 * oldAmount / MAX_REFUND_VALUE;
                    if (oldAmount > MAX_REFUND_VALUE) {
                        fromDegree = 90.f;
                    }
                    // Returns the needle from the due side to 0 while the zero group fades back
                    // in.
                    animateIndicator( -fromDegree, 0, FULL_ANIM_DURATION, 0);

                } else {
                    // Due to refund runs in two legs. In the first, the zero group fades in, the
                    // due group out, and the amount counts to 0. In the second, delayed by
                    // HALF_ANIM_DURATION, zero fades out, refund fades in, and the count runs up
                    // from 0.
                    animateZerosAlpha(0.f, 1.f, HALF_ANIM_DURATION, 0);
                    animateDuesAlpha(1.f, 0.f, HALF_ANIM_DURATION, 0);
                    animateAmounts(oldAmount, 0, HALF_ANIM_DURATION, 0);

                    animateZerosAlpha(1.f, 0.f, HALF_ANIM_DURATION, HALF_ANIM_DURATION);
                    animateRefundsAlpha(0.f, 1.f, HALF_ANIM_DURATION, HALF_ANIM_DURATION);
                    animateAmounts(0, amount, HALF_ANIM_DURATION, HALF_ANIM_DURATION);

                    // Example: going from a 3000 due to a 1000 refund gives 27 and 9, so the
                    // needle moves from -27 to 0 and then from 0 to 9.
                    float fromDegree = oldAmount * 90 / MAX_REFUND_VALUE;
                    float toDegree = 90 * amount / MAX_REFUND_VALUE;
                    if (oldAmount > MAX_REFUND_VALUE) {
                        fromDegree = 90.f; // we are at max right now.
                    }
                    if (amount > MAX_REFUND_VALUE) {
                        toDegree = 90.f; // we are at max right now.
                    }

                    animateIndicator(-fromDegree, 0, HALF_ANIM_DURATION, 0);
                    animateIndicator(0, toDegree, HALF_ANIM_DURATION, HALF_ANIM_DURATION);

                }

            } else {

                // Refund to zero mirrors the due-to-zero case, with the needle returning from a
                // positive angle.
                if (newType == Type.ZERO) {
                    animateZerosAlpha(0.f, 1.f, FULL_ANIM_DURATION, 0);
                    animateRefundsAlpha(1.f, 0.f, FULL_ANIM_DURATION, 0);
                    animateAmounts(oldAmount, amount, FULL_ANIM_DURATION, 0);

                    float fromDegree = oldAmount * 90 / MAX_REFUND_VALUE;
                    if (oldAmount > MAX_REFUND_VALUE) {
                        fromDegree = 90.f;
                    }
                    float toDegree = 0;

                    animateIndicator(fromDegree, toDegree, FULL_ANIM_DURATION, 0);

                } else {

                    // Refund to due mirrors the due-to-refund sequence through the zero group,
                    // with the needle swinging from positive to 0 and then into negative angles.
                    animateZerosAlpha(0.f, 1.f, HALF_ANIM_DURATION, 0);
                    animateRefundsAlpha(1.f, 0.f, HALF_ANIM_DURATION, 0);
                    animateAmounts(oldAmount, 0, HALF_ANIM_DURATION, 0);

                    animateZerosAlpha(1.f, 0.f, HALF_ANIM_DURATION, HALF_ANIM_DURATION);
                    animateDuesAlpha(0.f, 1.f, HALF_ANIM_DURATION, HALF_ANIM_DURATION);
                    animateAmounts(0, amount, HALF_ANIM_DURATION, HALF_ANIM_DURATION);

                    float fromDegree = oldAmount * 90 / MAX_REFUND_VALUE;
                    float toDegree = 90 * amount / MAX_REFUND_VALUE;
                    if (oldAmount > MAX_REFUND_VALUE) {
                        fromDegree = 90.f; // we are at max right now.
                    }
                    if (amount > MAX_REFUND_VALUE) {
                        toDegree = 90.f; // we are at max right now.
                    }
                    animateIndicator(fromDegree, 0, HALF_ANIM_DURATION, 0);
                    animateIndicator(0, -toDegree, HALF_ANIM_DURATION, HALF_ANIM_DURATION);
                }
            }
        }
    }

    /**
     * Wraps one value box (its container, its label and its amount text) so alpha and visibility
     * reach all three together.
     */
    class ValueViews {
        View mValueView;

        View value_view_text;
        TextView value_view_amount;

        public void initializeViews(View view) {
            mValueView = view;
            value_view_text = mValueView.findViewById(R.id.value_view_text);
            value_view_amount = mValueView.findViewById(R.id.value_view_amount);
        }

        public void setVisibility(int visibility) {
            mValueView.setVisibility(visibility);
            value_view_text.setVisibility(visibility);
            value_view_amount.setVisibility(visibility);
        }

        public void updateAmount(long amount) {
            // Formats with US grouping and no decimals, so 1234567 shows as "$1,234,567".
            String numberStr = NumberFormat.getIntegerInstance(Locale.US).format(amount);
            value_view_amount.setText("$" + numberStr);
        }

        public void setAlpha(float alpha) {
            mValueView.setAlpha(alpha);
            value_view_text.setAlpha(alpha);
            value_view_amount.setAlpha(alpha);
        }

    }
}
