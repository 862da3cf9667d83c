/*
 * Smooths a line-graph series in place with a nine-point triangular weighted average; the first
 * and last four values keep their original values.
 */
package com.eldevik.library.util;

import java.util.List;

/**
 * <pre>
 *     desc   : 折线图相关工具类
 * </pre>
 */
public class LineGraphUtils {
    /**
     * 对两头取相同个数的数据取加权平均，对线图不除去两端的数据，将其平滑化
     * @param dataList 进行平滑化的数据List
     */
    public static void smoothen(List<Double> dataList) {
        double[] weight = {0.2, 0.4, 0.6, 0.8, 1.0, 0.8, 0.6, 0.4, 0.2}; // 权重范围
        if (dataList == null || dataList.size() < weight.length/2 + 1) {
            return;
        }

        double weightTotal = 0.0;
        for (int j = 0; j < weight.length; j++)
            weightTotal += weight[j];

        // Weights total 5.0, so each centre i from 4 to size-5 becomes the weighted sum of entries
        // i-4 to i+4 divided by 5.0; a list shorter than nine runs no iterations and is left
        // unchanged.
        for (int i = weight.length/2; i < dataList.size() - weight.length/2; i++) {
            double result = 0.0;
            for (int j = 0; j < weight.length; j++) {
                int index = i - weight.length/2 + j;
                double value = dataList.get(index);
                result += weight[j] * value;
            }
            result /= weightTotal;
            dataList.set(i, result);
        }
    }
}
