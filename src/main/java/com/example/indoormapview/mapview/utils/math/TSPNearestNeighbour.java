package com.example.indoormapview.mapview.utils.math;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * heuristic search algorithm, NearestNeighbor Method
 * for each customer, find out the nearest neighbor customer. add nearest neighbor into the customer deque.
 */
public class TSPNearestNeighbour {
    private int numberOfNodes;
    private Deque<Integer> stack; //Stack data structure
    private static final float INF = Float.MAX_VALUE;
    private List<Integer> list; //store result

    /**
     * initialize stack and result list
     */
    public TSPNearestNeighbour()
    {
        stack = new ArrayDeque<>();
        list = new ArrayList<>();
    }
    private static class TSPNearestNeighbourHolder{
        private static TSPNearestNeighbour instance = new TSPNearestNeighbour();
    }

    public static TSPNearestNeighbour getInstance() {
        return TSPNearestNeighbourHolder.instance;
    }

    /**
     * tsp
     * @param costMatrix weight/distance map
     * @return List<Integer>, visiting order of the nodes
     */

    public List<Integer> tsp(float costMatrix[][])
    {
        boolean visited[];
        int currentCity = 0;

        // The node count comes from the first row's length, so the matrix must be square. An empty
        // matrix throws before anything is visited.
        numberOfNodes = costMatrix[0].length;
        visited = new boolean[numberOfNodes];
        int next_index = -1; //initialize the next_index
        float min; //initialize the next min
        int flag = 0;

        //add start point
        list = new ArrayList<>();
        visited[0] = true;
        // The tour always starts at node 0, which is pushed on the stack and recorded first.
        stack.push(0);
        list.add(0);

        while(!stack.isEmpty())
        {
            currentCity = stack.peek();
            min = INF;
            for(int i = 0; i < numberOfNodes; i++)
            {
                // Only finite, unvisited edges count. The strict "min >" means that on equal costs
                // the lowest index wins.
                if(costMatrix[currentCity][i] < INF && !visited[i] && min > costMatrix[currentCity][i])
                {
                    min = costMatrix[currentCity][i];
                    next_index = i;
                    flag = 1;
                }
            }
            if(flag != 0)
            {
                visited[next_index] = true;
                stack.push(next_index);
                list.add(next_index);
                flag = 0;
                continue;
            }
            else
            {
                // This is a dead end with no unvisited neighbour that can be reached. Popping
                // backtracks so the search carries on from the previous node. Nodes that cannot be
                // reached from 0 never appear.
                stack.pop();
            }

        }

        return list;
    }

}
