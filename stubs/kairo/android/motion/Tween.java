package kairo.android.motion;

/** Stand-in for the engine's easing. */
public final class Tween {
	/** Moves from toward to over frames steps; strength (0-100) blends an ease-out into it. */
	public static int ease(int from, int to, int frames, int t, int strength) {
		if (t >= frames)
			return to;
		if (t <= 0)
			return from;
		double p = (double) t / frames, e = p + strength / 100.0 * ((1 - (1 - p) * (1 - p)) - p);
		return from + (int) Math.round((to - from) * e);
	}
}
