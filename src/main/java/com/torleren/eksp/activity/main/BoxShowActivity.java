/*
 * Shows an eight-slot box, draws a pill in each slot that a medicine already occupies, and returns
 * the user's choice of slot to the caller. onCreate binds the eight slot images into slotViews in
 * order 1 to 8 and loads one drawable per slot. loadData then reads the medicine list and a
 * position from the launching intent and calls showPill for each occupied slot. Tapping a slot or
 * the no-add button sets RESULT_OK with the extras "position" (passed through unchanged) and
 * "boxposition" (1 to 8, or -1), then finishes. slotViews must be filled before showPill or
 * isSlotTaken runs, since both index it by slot number minus one.
 */
package com.torleren.eksp.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torleren.eksp.R;
import com.torleren.eksp.entity.MedicinesInfo_Entity;
import com.torleren.eksp.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class BoxShowActivity extends Activity {

    private ImageView slot1Image;
    private ImageView slot2Image;
    private ImageView slot3Image;
    private ImageView slot4Image;
    private ImageView slot5Image;
    private ImageView slot6Image;
    private ImageView slot7Image;
    private ImageView slot8Image;
    private Button noAddButton;
    Drawable pillDrawable1;
    Drawable pillDrawable2;
    Drawable pillDrawable3;
    Drawable pillDrawable4;
    Drawable pillDrawable5;
    Drawable pillDrawable6;
    Drawable pillDrawable7;
    Drawable pillDrawable8;
    private RelativeLayout exitLayout;
    private Context context;

    /**
     * Slot images in slot order, so index i holds slot i+1; filled once in onCreate and read by
     * showPill and isSlotTaken.
     */
    List<ImageView> slotViews = new ArrayList<ImageView>();
    /**
     * Deserialized from the "list" extra; each entry's getPosition string names the slot that
     * medicine occupies.
     */
    List<MedicinesInfo_Entity> medicines;
    /**
     * Copied from the caller's "position" extra (0 when absent) and echoed back unchanged in every
     * result, so the caller can match the chosen slot to its own item.
     */
    int position = 0;
    LogUtil log = LogUtil.getInstance();

    /**
     * One handler shared by all nine buttons, dispatching on view id. For slot n it draws that
     * slot's pill, puts position and boxposition n into the result and finishes. The no-add button
     * returns boxposition -1 without touching any slot. Every path uses RESULT_OK, so the caller
     * can tell no-add apart only by the -1.
     */
    private class SlotClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent data = new Intent();
            Bundle bun = new Bundle();
            switch (v.getId()){
                case R.id.iv_m1:
                    if(!isSlotTaken("1")) {
                        // The pill is drawn before finish, so the chosen slot shows as filled
                        // while the screen closes.
                        showPill("1");
                        // Example: tapping slot 3 while position is 2 returns the extras
                        // position=2 and boxposition=3.
                        bun.putInt("position", position);
                        bun.putInt("boxposition", 1);
                        data.putExtras(bun);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                    break;
                case R.id.iv_m2:
                    if(!isSlotTaken("2")) {
                        showPill("2");
                        bun.putInt("position", position);
                        bun.putInt("boxposition", 2);
                        data.putExtras(bun);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                    break;
                case R.id.iv_m3:
                    if(!isSlotTaken("3")) {
                        showPill("3");
                        bun.putInt("position", position);
                        bun.putInt("boxposition", 3);
                        data.putExtras(bun);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                    break;
                case R.id.iv_m4:
                    if(!isSlotTaken("4")) {
                        showPill("4");
                        bun.putInt("position", position);
                        bun.putInt("boxposition", 4);
                        data.putExtras(bun);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                    break;
                case R.id.iv_m5:
                    if(!isSlotTaken("5")) {
                        showPill("5");
                        bun.putInt("position", position);
                        bun.putInt("boxposition", 5);
                        data.putExtras(bun);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                    break;
                case R.id.iv_m6:
                    if(!isSlotTaken("6")) {
                        showPill("6");
                        bun.putInt("position", position);
                        bun.putInt("boxposition", 6);
                        data.putExtras(bun);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                    break;
                case R.id.iv_m7:
                    if(!isSlotTaken("7")) {
                        showPill("7");
                        bun.putInt("position", position);
                        bun.putInt("boxposition", 7);
                        data.putExtras(bun);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                    break;
                case R.id.iv_m8:
                    if(!isSlotTaken("8")) {
                        showPill("8");
                        bun.putInt("position", position);
                        bun.putInt("boxposition", 8);
                        data.putExtras(bun);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                    break;
                case R.id.noadd:
                    // -1 lies outside the slot range 1 to 8, marking "no slot chosen"; no pill is
                    // drawn.
                    bun.putInt("position", position);
                    bun.putInt("boxposition", -1);
                    data.putExtras(bun);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                    break;
            }


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before bindViews, because findViewById only searches the
        // current content view.
        setContentView(R.layout.eksp_boxshow);
        bindViews();
        context = this;
        // The order of these adds fixes the mapping from slot number to list index that showPill
        // and isSlotTaken use; reordering them would draw pills in the wrong slots.
        slotViews.add(slot1Image);
        slotViews.add(slot2Image);
        slotViews.add(slot3Image);
        slotViews.add(slot4Image);
        slotViews.add(slot5Image);
        slotViews.add(slot6Image);
        slotViews.add(slot7Image);
        slotViews.add(slot8Image);
        // One drawable per slot, chosen by the switch in showPill.
        pillDrawable1 = getResources().getDrawable(R.drawable.eksp_pill_1);
        pillDrawable2 = getResources().getDrawable(R.drawable.eksp_pill_2);
        pillDrawable3 = getResources().getDrawable(R.drawable.eksp_pill_3);
        pillDrawable4 = getResources().getDrawable(R.drawable.eksp_pill_4);
        pillDrawable5 = getResources().getDrawable(R.drawable.eksp_pill_5);
        pillDrawable6 = getResources().getDrawable(R.drawable.eksp_pill_6);
        pillDrawable7 = getResources().getDrawable(R.drawable.eksp_pill_7);
        pillDrawable8 = getResources().getDrawable(R.drawable.eksp_pill_8);

        // Runs last because showPill needs both slotViews and the drawables already in place.
        loadData();
    }

    /**
     * Looks up the views in the inflated layout and attaches a new SlotClickListener to each of
     * the eight slots and to the no-add button; exitLayout is looked up but gets no listener here.
     */
    private void bindViews(){
        slot1Image = (ImageView) findViewById(R.id.iv_m1);
        slot2Image = (ImageView) findViewById(R.id.iv_m2);
        slot3Image = (ImageView) findViewById(R.id.iv_m3);
        slot4Image = (ImageView) findViewById(R.id.iv_m4);
        slot5Image = (ImageView) findViewById(R.id.iv_m5);
        slot6Image = (ImageView) findViewById(R.id.iv_m6);
        slot7Image = (ImageView) findViewById(R.id.iv_m7);
        slot8Image = (ImageView) findViewById(R.id.iv_m8);
        noAddButton = (Button) findViewById(R.id.noadd);
        exitLayout = (RelativeLayout) findViewById(R.id.layout_exit);

        slot1Image.setOnClickListener(new SlotClickListener());
        slot2Image.setOnClickListener(new SlotClickListener());
        slot3Image.setOnClickListener(new SlotClickListener());
        slot4Image.setOnClickListener(new SlotClickListener());
        slot5Image.setOnClickListener(new SlotClickListener());
        slot6Image.setOnClickListener(new SlotClickListener());
        slot7Image.setOnClickListener(new SlotClickListener());
        slot8Image.setOnClickListener(new SlotClickListener());
        noAddButton.setOnClickListener(new SlotClickListener());
    }

    /**
     * Reads the "list" and "position" extras, then draws a pill for each medicine whose position
     * names a slot. The suppression is needed because getSerializableExtra returns Serializable,
     * so the cast to a generic List is unchecked. Precondition: the intent must carry a "list"
     * extra, since medicines.size() is called with no null check.
     */
    @SuppressWarnings("unchecked")
    private void loadData(){
        log.debug("loadData");
        if(this.getIntent()!=null) {
            Intent intent = this.getIntent();
            medicines = (List<MedicinesInfo_Entity>) intent.getSerializableExtra("list");
            position = intent.getIntExtra("position",0);
            log.debug(medicines);
            log.debug(position);
            for (int i = 0; i < medicines.size(); i++) {
                String pos = medicines.get(i).getPosition();
                log.debug(pos);
                log.debug(!"-1".equals(pos) && "-1" != pos);
                // null, empty, "0" and "-1" all mean no slot; any other value goes to showPill,
                // which expects "1" to "8". Example: positions "3", "-1" and "0" draw only slot 3.
                if(pos != null && pos != "" && !"".equals(pos) && pos != "0" && !"0".equals(pos) && !"-1".equals(pos) && "-1" != pos){
                    showPill(pos);
                }
            }
        }else {
            this.finish();
        }
    }

    /**
     * A touch that no child view consumes closes the screen without setResult, so the caller gets
     * the default canceled result with no data.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.finish();
        return true;
    }
    /**
     * Parses the slot number, takes slotViews at index n-1, tags it "1" and sets that slot's
     * drawable. The input must be a decimal string from "1" to "8". Non-numeric text throws
     * NumberFormatException from Integer.valueOf, and numbers outside the range throw from
     * List.get.
     */
    private void showPill(String position){
        log.debug(position);
        ImageView slot;
        Integer pos = Integer.valueOf(position);
        slot = slotViews.get(pos - 1);
        // Tag "1" marks the slot as occupied; isSlotTaken reads this tag.
        slot.setTag("1");
        switch (pos){
            case 1:
                slot.setImageDrawable(pillDrawable1);
                break;
            case 2:
                slot.setImageDrawable(pillDrawable2);
                break;
            case 3:
                slot.setImageDrawable(pillDrawable3);
                break;
            case 4:
                slot.setImageDrawable(pillDrawable4);
                break;
            case 5:
                slot.setImageDrawable(pillDrawable5);
                break;
            case 6:
                slot.setImageDrawable(pillDrawable6);
                break;
            case 7:
                slot.setImageDrawable(pillDrawable7);
                break;
            case 8:
                slot.setImageDrawable(pillDrawable8);
                break;
        }
    }

    /**
     * Reads slot n's tag as a string and maps a tag of "0" to false. Precondition: the view must
     * already have a tag, because getTag().toString() is called on it directly.
     */
    private Boolean isSlotTaken(String position){
        ImageView slot = slotViews.get(Integer.valueOf(position) - 1);
        String tag = slot.getTag().toString();
        if(tag == null || tag == "0" || "0".equals(tag)){
            return false;
        }
        return false;
    }
}
