/*
 * Builds a bottom dialog in code: a title bar with cancel and confirm buttons over three
 * NumberPicker wheels, each on a coloured band. setPicker stores the nested option lists and fills
 * the wheels in order, first, second, then third. Turning the first wheel refills the second and
 * third at index 0, and turning the second refills the third. Confirm dismisses the dialog and
 * reports the three wheel values, which are indexes into the lists.
 */
package com.torleren.eksp.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.List;

/**
 * A dialog at the bottom of the screen with up to three linked wheels (e.g. province, city,
 * town): turning one wheel loads the next wheel's options. 确定 reports the three positions.
 */
public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    /**
     * The view keeps this builder: sizes and colours are read once in the constructor, while the
     * start options and cyclic flag are read when the wheels are filled.
     */
    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        /**
         * In sp, converted to px for the wheels.
         */
        private int contentTextSize = 18;
        private float lineSpacingMultiplier = 1.6f;
        private int selectedTextColor = Color.BLACK;
        private int selectedBackgroundColor = Color.TRANSPARENT;
        private int titleSize = 18;
        /**
         * One start index per wheel, 0 each by default.
         */
        private final int[] selectOptions = new int[3];
        private boolean cyclic;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setContentTextSize(int size) {
            contentTextSize = size;
            return this;
        }

        public Builder setLineSpacingMultiplier(float multiplier) {
            lineSpacingMultiplier = multiplier;
            return this;
        }

        public Builder setSelectedTextColor(int color) {
            selectedTextColor = color;
            return this;
        }

        public Builder setSelectedBackgroundColor(int color) {
            selectedBackgroundColor = color;
            return this;
        }

        public Builder setTitleSize(int size) {
            titleSize = size;
            return this;
        }

        public Builder setSelectOptions(int option1, int option2, int option3) {
            selectOptions[0] = option1;
            selectOptions[1] = option2;
            selectOptions[2] = option3;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final Builder builder;
    private final Dialog dialog;
    private final NumberPicker[] wheels = new NumberPicker[3];
    /**
     * Indexed by the first wheel's value; options3 is indexed by the first wheel and then the
     * second.
     */
    private List<? extends List<String>> options2;
    private List<? extends List<? extends List<String>>> options3;

    private OptionsPickerView(final Builder builder) {
        this.builder = builder;
        Context context = builder.context;
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setBackgroundColor(0xFFF5F5F5);
        Button cancel = titleButton(context, "取消");
        Button submit = titleButton(context, "确定");
        titleBar.addView(cancel);
        // A zero-width spacer with weight 1 takes the spare width and pushes confirm to the right
        // edge.
        titleBar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        titleBar.addView(submit);
        root.addView(titleBar);

        LinearLayout wheelRow = new LinearLayout(context);
        int textPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, builder.contentTextSize,
                context.getResources().getDisplayMetrics());
        // Example: 18sp at scale 2 is 36px, times 1.6 gives a 57px item.
        int itemHeight = (int) (textPx * builder.lineSpacingMultiplier);
        for (int i = 0; i < 3; i++) {
            FrameLayout cell = new FrameLayout(context);
            View band = new View(context);
            band.setBackgroundColor(builder.selectedBackgroundColor);
            // Added before the wheel so it draws underneath, one item tall and centred, marking
            // the middle row.
            cell.addView(band, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight, Gravity.CENTER));
            NumberPicker wheel = new NumberPicker(context);
            // Keeps NumberPicker's inner text field from taking focus, so a tap doesn't open the
            // keyboard.
            wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            wheel.setTextSize(textPx);
            wheel.setTextColor(builder.selectedTextColor);
            // Five items tall; the row adds 8dp, so 57px items at density 2 give 285 + 16 = 301px.
            cell.addView(wheel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight * 5));
            wheels[i] = wheel;
            // Weight 1 with zero width gives three equal columns.
            wheelRow.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(wheelRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (itemHeight * 5 + 8 * density)));

        wheels[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The second and third wheels go back to index 0 because the old indexes may not
                // exist in the new lists.
                fillSecond(0, 0);
            }
        });
        wheels[1].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillThird(0);
            }
        });

        dialog = new Dialog(context);
        // Must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // The window spans the full width and is only as tall as its content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (builder.listener != null) {
                    // Empty or hidden wheels report 0.
                    builder.listener.onOptionsSelect(wheels[0].getValue(), wheels[1].getValue(),
                            wheels[2].getValue(), v);
                }
            }
        });
    }

    private Button titleButton(Context context, String text) {
        Button button = new Button(context);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.titleSize);
        button.setBackgroundColor(Color.TRANSPARENT);
        return button;
    }

    /** The options of the three wheels: the second and third lists are indexed by the wheels before them. */
    public void setPicker(List<String> options1, List<? extends List<String>> options2,
                          List<? extends List<? extends List<String>>> options3) {
        // Stored first because fillSecond and fillThird read these fields.
        this.options2 = options2;
        this.options3 = options3;
        // The first wheel must be filled before fillSecond reads its value.
        setValues(wheels[0], options1, builder.selectOptions[0]);
        fillSecond(builder.selectOptions[1], builder.selectOptions[2]);
    }

    public void show() {
        dialog.show();
    }

    private void fillSecond(int selected, int thirdSelected) {
        int first = wheels[0].getValue();
        // A null list, or a first index past its end, yields a single blank, hidden entry.
        setValues(wheels[1], options2 == null || first >= options2.size() ? null : options2.get(first), selected);
        fillThird(thirdSelected);
    }

    private void fillThird(int selected) {
        int first = wheels[0].getValue();
        int second = wheels[1].getValue();
        List<String> values = null;
        // Bounds on both indexes are checked so a short inner list leaves the third wheel blank
        // and hidden.
        if (options3 != null && first < options3.size() && second < options3.get(first).size()) {
            values = options3.get(first).get(second);
        }
        setValues(wheels[2], values, selected);
    }

    private void setValues(NumberPicker wheel, List<String> values, int selected) {
        String[] shown = values == null || values.isEmpty() ? new String[]{""} : values.toArray(new String[0]);
        // The old labels are cleared before the range changes, so the old array never has to cover
        // the new range.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(shown.length - 1);
        wheel.setDisplayedValues(shown);
        // Clamped to the list: 7 on three entries gives 2, and -1 gives 0.
        wheel.setValue(Math.min(Math.max(selected, 0), shown.length - 1));
        wheel.setWrapSelectorWheel(builder.cyclic);
        // An empty list stays visible with one blank entry; only null hides the wheel.
        wheel.setVisibility(values == null ? View.INVISIBLE : View.VISIBLE);
    }
}
