/*
 * Finds the shortest route between two nodes of a square distance matrix with Floyd–Warshall and
 * returns the node indices along it. Each findCheapestPath call resets the shared fields, fills
 * dist and path, then expands path recursively.
 */
package com.example.indoormapview.mapview.utils.math;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义数据，返回最短path
 * 例子 ：
 * float[][] data = new float[][]
 * {
 * {0, 2, 6, 4},
 * {2, 0, 3, 100},
 * {6, 3, 0, 5},
 * {4, 100, 5, 0},
 * };
 * 0->3 ：min distance=4.00, index=[0, 3]
 */
public final class FloydAlgorithm {
    private static final int INF = Integer.MAX_VALUE; // 无穷大
    private float[][] dist; // 到达各个节点的大小
    private int[][] path; // 到达各个节点需要经过的节点
    private List<Integer> result;

    private void init(float[][] data) {
        dist = null;
        path = null;
        result = new ArrayList<Integer>();
        dist = new float[data.length][data.length];
        path = new int[data.length][data.length];
    }


    // 返回最短路径节点
    public List<Integer> findCheapestPath(int start, int end, float[][] data) {
        init(data);
        floyd(data);
        result.add(start);
        findPath(start, end);
        result.add(end);
        return result;
    }

    // 收集最短路径经过的中间节点
    private void findPath(int i, int j) {
        // A value of -1 means no cheaper intermediate node exists, so i and j sit next to each
        // other on the route. Otherwise the route splits at k and both halves are expanded in
        // order.
        int k = path[i][j];
        if (k == -1)
            return;
        findPath(i, k);
        result.add(k);
        findPath(k, j);
    }

    // 计算最短路径
    private void floyd(float[][] data) {
        int size = data.length;
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                path[i][j] = -1;
                dist[i][j] = data[i][j]; // 各个节点初始化
            }
        }
        // 计算最短路径
        for (int k = 0; k < size; k++) {
            for (int i = 0; i < size; i++) {
                for (int j = 0; j < size; j++) {
                    // Entries equal to INF as a float mark missing edges and are skipped.
                    if (dist[i][k] == INF || dist[k][j] == INF)
                        continue;
                    // With the example matrix, 1->3 costs 100 directly but 2+4 = 6 through node 0
                    // at k = 0. So path[1][3] = 0, and the result is [1, 0, 3].
                    if (dist[i][k] + dist[k][j] < dist[i][j]) {
                        dist[i][j] = dist[i][k] + dist[k][j];
                        path[i][j] = k;
                    }
                }
            }
        }
    }


    private static class FloydAlgorithmHolder {
        private static FloydAlgorithm instance = new FloydAlgorithm();
    }


    public static FloydAlgorithm getInstance() {
        return FloydAlgorithmHolder.instance;
    }
}
