/**
 * Prints a greeting, then the sum of 1 through 100, which the loop accumulates to 5050.
 */
public class Hello {
    public static void main(String[] args) {
        System.out.println("Hello, world");
        int sum = 0;
        for (int i = 1; i <= 100; i++) {
            sum += i;
        }
        System.out.println("sum=" + sum);
    }
}
