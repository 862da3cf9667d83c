package com.eldevik.library.util;

import com.eldevik.library.data.UserInfo;

/**
 * <pre>
 *     desc   : 卡路里大卡计算工具类
 * </pre>
 */
public class HeatUtils {
    /**
     * 计算卡路里（大卡）
     * @param totalDistance 总共跑的距离
     * @return 该距离内计算出的卡路里（大卡）
     */
    public static int calculateCalorie(double totalDistance) {
        UserInfo userInfo = UserInfo.getUserInfo();
        double weight = userInfo.getWeight();
        // The cast truncates toward zero. For example, weight 60 and distance 5.0 give 310.8,
        // which becomes 310.
        return (int) (weight * totalDistance * 1.036);
    }
}
