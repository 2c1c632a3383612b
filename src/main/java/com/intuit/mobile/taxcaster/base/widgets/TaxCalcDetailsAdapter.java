/*
 * Supplies a RecyclerView with rows built from ListItem objects, each showing a label, a
 * current-year value and a prior-year value, with an optional help icon. All rows inflate one
 * layout, and bindType resets it, then applies the item's category: padding, bold text, hidden
 * values for disclaimers, and a due or refund label and colour for the estimated federal return
 * row. Rows with help text become clickable: the title and text are stored as tags on the row,
 * which the shared listener receives as the clicked view.
 */
package com.intuit.mobile.taxcaster.base.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.intuit.mobile.taxcaster.R;

import java.util.List;

public class TaxCalcDetailsAdapter extends RecyclerView.Adapter<TaxCalcDetailsAdapter.ViewHolderListItem> {

    /**
     * Values for ListItem's categoryType. They steer padding and styling in bindType, not which
     * layout is inflated.
     */
    public static final int LARGE_CATEGORY = 0;
    public static final int CATEGORY = 1;
    public static final int SUBCATEGORY = 2;
    public static final int DISCLAIMER = 3;

    private final Context mContext;
    /**
     * Held as passed in; position indexes into it directly.
     */
    private final List<ListItem> mItems;
    private final View.OnClickListener mHelpClickListener;

    public TaxCalcDetailsAdapter(Context context, List<ListItem> items, View.OnClickListener helpClickListener) {
        mContext = context;
        mItems = items;
        mHelpClickListener = helpClickListener;
    }

    @Override
    public ViewHolderListItem onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses this one layout whatever viewType is. attachToRoot is false because
        // RecyclerView attaches the view itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.details_list_item, parent, false);
        return new ViewHolderListItem(view, mHelpClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolderListItem holder, int position) {
        final ListItem item = mItems.get(position);
        holder.bindType(item);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }


    public class ViewHolderListItem extends RecyclerView.ViewHolder {

        private final TextView mTextView;
        private final TextView mPyValueView;
        private final TextView mCyValueView;
        private final View.OnClickListener mHelpClickListener;
        private final LinearLayout mRow;
        private final IntuitIconTextView mHelpView;
        private final ColorStateList mCyValueColors;

        public ViewHolderListItem(final View itemView, View.OnClickListener helpClickListener) {
            super(itemView);
            mHelpClickListener = helpClickListener;
            // The layout's root must be a LinearLayout, or this cast throws.
            mRow = (LinearLayout) itemView;
            mTextView = itemView.findViewById(R.id.calc_table_cell_category);
            mPyValueView = itemView.findViewById(R.id.py_calc_table_cell_value);
            mCyValueView = itemView.findViewById(R.id.cy_calc_table_cell_value);
            mHelpView = itemView.findViewById(R.id.category_help_button);
            // Captured once so a recycled row that was tinted for due or refund can get its
            // default colours back.
            mCyValueColors = mCyValueView.getTextColors();
        }

        /**
         * Views are recycled, so the help listener, the colours, the bold typefaces and the hidden
         * value views are set back for each item before its own state is applied.
         */
        public void bindType(final ListItem item) {
            final String itemText = item.getText();
            mTextView.setText(itemText);

            final String cyValueText = item.getCyValue();
            mPyValueView.setText(item.getPyValue());
            mCyValueView.setText(cyValueText);
            mCyValueView.setVisibility(View.VISIBLE);
            mPyValueView.setVisibility(View.VISIBLE);
            mCyValueView.setTextColor(mCyValueColors);
            mTextView.setTypeface(Typeface.DEFAULT);
            mCyValueView.setTypeface(Typeface.DEFAULT);
            mPyValueView.setTypeface(Typeface.DEFAULT);

            final String helpText = item.getHelpText();
            if (TextUtils.isEmpty(helpText)) {
                mHelpView.setVisibility(View.GONE);
                // Old tags may remain from an earlier item, but with the listener cleared no click
                // reaches the help listener.
                mRow.setOnClickListener(null);
            } else {
                mHelpView.setVisibility(View.VISIBLE);
                mRow.setOnClickListener(mHelpClickListener);
                // Keys are string resource ids, which View.setTag(int, Object) accepts as unique
                // keys; the clicked row carries both values to mHelpClickListener.
                mRow.setTag(R.string.help_title, itemText);
                mRow.setTag(R.string.help_text, helpText);
            }

            int cyPadTop = 0;
            int cyPadBottom = 0;
            final int categoryType = item.getCategoryType();
            final Resources res = mContext.getResources();

            switch (categoryType) {
                case LARGE_CATEGORY:
                    // These are Tax due/Refund.
                    cyPadTop = (int) res.getDimension(R.dimen.twenty);
                    cyPadBottom = (int) res.getDimension(R.dimen.twenty);

                    // Only the estimated federal return row is relabelled. cyValueText must be
                    // non-null here, and any "-" marks it as due: "-$1,200" gets the due label and
                    // colour and shows "$1,200", while "$800" gets the refund label and colour.
                    if (TextUtils.equals(itemText, mContext.getString(R.string.estimated_fed_tax_return))) {

                        if (cyValueText.contains("-")) {
                            mCyValueView.setTextColor(mContext.getResources().getColor(R.color.review_due));
                        } else {
                            mCyValueView.setTextColor(mContext.getResources().getColor(R.color.review_refund));
                        }

                        if (cyValueText.contains("-")) {
                            mTextView.setText(R.string.estimated_fed_tax_due);
                            // replace drops every "-" in the text, not only a leading one.
                            mCyValueView.setText(cyValueText.replace("-",""));
                        } else {
                            mTextView.setText(R.string.estimated_fed_tax_refund);
                        }
                    }

                    mTextView.setTypeface(Typeface.DEFAULT_BOLD);
                    mCyValueView.setTypeface(Typeface.DEFAULT_BOLD);
                    mPyValueView.setTypeface(Typeface.DEFAULT_BOLD);
                    break;
                case CATEGORY:
                    cyPadTop = (int) res.getDimension(R.dimen.twenty);
                    break;
                case SUBCATEGORY:
                    cyPadTop = (int) res.getDimension(R.dimen.twelve);
                    break;
                case DISCLAIMER:
                    // Falls through to default, which does nothing, so a disclaimer keeps zero
                    // padding and default typefaces.
                    mCyValueView.setVisibility(View.GONE);
                    mPyValueView.setVisibility(View.GONE);
                default:
                    // Do nothing
            }

            // The divider lines are set again for every bind, since a recycled row may still show
            // the previous item's lines.
            final View topLine = mRow.findViewById(R.id.calc_table_cell_top_line);
            final View bottomLine = mRow.findViewById(R.id.calc_table_cell_bottom_line);
            if (topLine != null && item.hasTopLine()) {
                topLine.setVisibility(View.VISIBLE);
            } else {
                topLine.setVisibility(View.GONE);
            }
            if (bottomLine != null && item.hasBottomLine()) {
                bottomLine.setVisibility(View.VISIBLE);
            } else {
                bottomLine.setVisibility(View.GONE);
            }

            // Left and right padding are always forced to 0. Top and bottom come from the
            // category: twenty on both for LARGE_CATEGORY, twenty on top for CATEGORY, twelve on
            // top for SUBCATEGORY, and none otherwise.
            final View ll = mRow.findViewById(R.id.calc_table_row);
            ll.setPadding(0, cyPadTop, 0, cyPadBottom);
        }
    }

    /**
     * Data for one row. mIsPositive only affects the label prefix of SUBCATEGORY items.
     */
    public static class ListItem {
        private String mText;
        private final String mPyValue;
        private final String mCyValue;
        private final boolean mIsPositive;
        private final String mHelpText;
        private final int mCategoryType;
        private final boolean mTopLine;
        private final boolean mBottomLine;

        public ListItem(final String text,
                        final String cyValue,
                        final String pyValue,
                        final boolean isPositive,
                        final String helpText,
                        final int categoryType,
                        final boolean topLine,
                        final boolean bottomLine) {
            mText = text;
            mIsPositive = isPositive;
            mHelpText = helpText;
            mPyValue = pyValue;
            mCyValue = cyValue;
            mCategoryType = categoryType;
            mTopLine = topLine;
            mBottomLine = bottomLine;
        }

        /**
         * Same as the constructor above with both divider lines off.
         */
        public ListItem(final String text,
                        final String cyValue,
                        final String pyValue,
                        final boolean isPositive,
                        final String helpText,
                        final int categoryType) {
            mText = text;
            mIsPositive = isPositive;
            mHelpText = helpText;
            mPyValue = pyValue;
            mCyValue = cyValue;
            mCategoryType = categoryType;
            mTopLine = false;
            mBottomLine = false;
        }

        /**
         * Only SUBCATEGORY labels get a sign: "+ Wages" when positive, or an en dash and space
         * before the text otherwise. bindType uses this prefixed text both for display and as the
         * help title.
         */
        public String getText() {
            if (mCategoryType == SUBCATEGORY) {
                if (mIsPositive) {
                    return "+ " + mText;
                } else {
                    return "\u2013 " + mText;
                }
            } else {
                return mText;
            }
        }

        public String getCyValue() {
            return mCyValue;
        }

        public String getPyValue() {
            return mPyValue;
        }

        public String getHelpText() {
            return mHelpText;
        }

        public int getCategoryType() {
            return mCategoryType;
        }

        public boolean hasTopLine() {
            return mTopLine;
        }

        public boolean hasBottomLine() {
            return mBottomLine;
        }
    }
}
