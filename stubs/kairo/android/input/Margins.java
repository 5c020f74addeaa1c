package kairo.android.input;

/** Stand-in for the engine: how far a tap area reaches past its rectangle. */
public final class Margins {
	public int left, right, top, bottom;

	public static Margins get() {
		return new Margins();
	}

	public static Margins preset(int n) {
		return get().of(n, n, n, n);
	}

	public Margins of(int left, int right, int top, int bottom) {
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
		return this;
	}
}
