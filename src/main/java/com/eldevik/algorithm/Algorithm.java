package com.eldevik.algorithm;

public class Algorithm {  
    /**
     * The native library loads once when this class initializes, so it is present before any
     * native method below can be called.
     */
    static
    {
         System.loadLibrary("WeCoachHeartrate"); 
    }
    
    /**
     * 初始化算法
     */
    public static native void heartInitAlg();

    /**
     * 输入数据并进行计算
     */
    public static native int heartTranslate(int i[]);

    /**
     * 获取结果heartGetHeartRateOutput
     */
    public static native float heartGetHeartRateOutput();

    /**
     * 获取结果heartGetCadanceOutput
     */
    public static native float heartGetCadanceOutput();

    /**
     * The same four for bands with the new firmware (isNewOAD); they keep their own state.
     */
    public static native void heartInitAlg2();

    public static native int heartTranslate2(int i[]);

    public static native float heartGetHeartRateOutput2();

    public static native float heartGetCadanceOutput2();
}
