/*
 * Bubble sort of an int array, which changes the caller's array and returns that same array.
 */
package calretro.kisslink.utils;

public class SortUtil {
    /** Sorts the array in ascending order (in place) and returns it. */
    public static int[] bubbleSort(int[] arr) {
        // After pass i the largest i+1 values sit at the end, so the inner loop stops before them;
        // an empty or one-element array skips both loops.
        for (int i = 0; i < arr.length - 1; i++) {
            for (int j = 0; j < arr.length - 1 - i; j++) {
                if (arr[j] > arr[j + 1]) {
                    int temp = arr[j];
                    arr[j] = arr[j + 1];
                    arr[j + 1] = temp;
                }
            }
        }
        return arr;
    }
}
