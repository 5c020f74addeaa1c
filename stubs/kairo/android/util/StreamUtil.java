package kairo.android.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Stand-in for the engine's stream helpers: a block is its length, then its bytes. */
public final class StreamUtil {
	public static byte[] readBytes(InputStream is) throws IOException {
		DataInputStream in = new DataInputStream(is);
		int n = in.readInt();
		if (n < 0)
			return null;
		byte[] b = new byte[n];
		in.readFully(b);
		return b;
	}

	/** With nullable set, null is written as length -1. */
	public static void writeBytes(OutputStream os, byte[] b, boolean nullable) throws IOException {
		DataOutputStream out = new DataOutputStream(os);
		if (b == null && !nullable)
			throw new IOException("no data");
		out.writeInt(b == null ? -1 : b.length);
		if (b != null)
			out.write(b);
		out.flush();
	}
}
