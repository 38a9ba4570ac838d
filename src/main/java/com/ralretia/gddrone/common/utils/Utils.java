/*
 * Tracks recent integers in one shared queue to tell whether a value has repeated a given number
 * of times in a row.
 */
package com.ralretia.gddrone.common.utils;

import java.util.LinkedList;

public class Utils {
    static LinkedList<Integer> queue;

    public static boolean checkValue(int num,int value){

        if(queue == null){
            queue = new LinkedList<>();
        }

        // With num 3, values 5, 5 return true twice, a third 5 fills [5,5,5] and returns false,
        // and a following 6 returns true.
        if(num < 2){
            return true;
        }else if(queue.size() < (num-1)){
            queue.offer(value);
            return true;
        }else if(queue.size() == (num-1)){
            queue.offer(value);
            for(int i = queue.size();i>1;i--){
                if(!queue.get(i-1).equals(queue.get(i-2))){
                    queue.pollFirst();
                    return true;
                }
            }
            queue.pollFirst();
            return false;
        }
        return false;
    }
}
