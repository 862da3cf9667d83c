/*
 * Builds a training mode from one of three fixed names, attaching a drawable id and an
 * introduction string resource id; instances exist only through getInstance and are read-only
 * after it returns.
 */
package com.eldevik.library.entity;

import com.eldevik.library.offlinemap.R;

public class Mode {
    public static final String FREE_TRAINING="自由骑行";
    public static final String CADENCE_TRAINING="踏频训练";
    public static final String SPEED_TRAINING="速度训练";

    private String name;
    /**
     * Holds a string resource id, not the text itself.
     */
    private int introduction;
    private int imageIdentifier;

    private Mode(){

    }

    public static Mode getInstance(String name) {
        Mode mode = new Mode();
        mode.name=name;

        if(name.equals(FREE_TRAINING)){
            mode.imageIdentifier=R.drawable.mode_free_training;
            mode.introduction=R.string.free_training_introduction;
        }else if(name.equals(CADENCE_TRAINING)){
            mode.imageIdentifier=R.drawable.mode_cadence_training;
            mode.introduction=R.string.cadence_training_introduction;
        }else if (name.equals(SPEED_TRAINING)){
            mode.imageIdentifier=R.drawable.mode_speed_training;
            mode.introduction=R.string.speed_training_introduction;
        }else {
            // Any other name yields null, and a null name throws on equals, so callers must check
            // the result.
            mode=null;
        }

        return mode;
    }

    public String getName(){
        return name;
    }
    public int getIntroduction(){return introduction;}
    public int getImageIdentifier(){
        return imageIdentifier;
    }
}
