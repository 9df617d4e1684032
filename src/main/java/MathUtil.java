/**
 * Computes atan2 in plain double arithmetic by reducing the argument range and evaluating a
 * rational approximation of the arctangent.
 */
public final class MathUtil {
    // rational approximation of atan for small arguments
    private static double atanSeries(double x) {
        double x2 = x * x;
        return (((((16.15364129822302D * x2 + 268.42548195503974D) * x2 + 1153.029351540485D) * x2
                + 1780.406316433197D) * x2 + 896.7859740366387D) / (((((x2 + 58.95697050844462D) * x2
                + 536.2653740312153D) * x2 + 1666.7838148816338D) * x2 + 2079.33497444541D) * x2
                + 896.7859740366387D)) * x;
    }

    /**
     * Below tan(pi/8), x is used directly; above tan(3pi/8), the result is pi/2 - atan(1/x); in
     * between, it is pi/4 + atan((x-1)/(x+1)), which keeps the series argument small.
     */
    private static double atanRange(double x) {
        if (x < 0.41421356237309503D) {
            return atanSeries(x);
        } else {
            return x > 2.414213562373095D ? 1.5707963267948966D - atanSeries(1.0D / x) : 0.7853981633974483D + atanSeries((x - 1.0D) / (x + 1.0D));
        }
    }

    private static double atanSigned(double x) {
        return x > 0.0D ? atanRange(x) : -atanRange(-x);
    }

    public static double atan2(double y, double x) {
        // True when x is too small to change y, including x equal to 0, so the result is plus or
        // minus pi/2 and no division happens.
        if (y + x == y) {
            return y >= 0.0D ? 1.5707963267948966D : -1.5707963267948966D;
        } else {
            double angle = atanSigned(y / x);
            // A negative x moves the angle by pi into the left half-plane; for atan2(1, -1) the
            // ratio gives -pi/4, and adding pi yields 3pi/4.
            if (x < 0.0D) {
                if (angle <= 0.0D) {
                    return angle + Math.PI;
                } else {
                    return angle - Math.PI;
                }
            } else {
                return angle;
            }
        }
    }
}
