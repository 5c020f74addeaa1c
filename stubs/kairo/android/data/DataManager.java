package kairo.android.data;

import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import server.GameServer;

/**
 * Stand-in for the engine's data manager: one save file (data.bin in the save folder) whose
 * header holds the flags, the launch count and the time of the save, followed by the game's own
 * blocks (writeData, then writeExtraData). Saves made now carry flags 1 and 2097152.
 */
public abstract class DataManager {
	public static final int SAVE_FLAGS = 1 | 2097152;
	public static DataManager instance;
	protected int appVersion = 1;
	protected int launchCount;
	protected volatile boolean running;
	protected boolean dataSent;
	protected long timestamp;
	private int flags;
	private File file = new File("save", "data.bin");

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	protected abstract void readData(InputStream is) throws IOException;

	protected abstract void readExtraData(InputStream is) throws IOException;

	protected abstract void writeData(OutputStream os) throws IOException;

	protected abstract void writeExtraData(OutputStream os) throws IOException;

	protected abstract void initData();

	protected abstract void resetData();

	/** Stores the data on the game's server under key; dataSent tells whether that worked. */
	protected void sendData(String key, byte[] data, boolean sendRequiredData) {
		dataSent = GameServer.storeData(key, data);
	}

	public void startup() throws InterruptedException {
	}

	public int getRequiredVersion() {
		return GameServer.getRequiredVersion();
	}

	public void dispose() {
		running = false;
	}

	public void update() {
	}

	public void onSuspend() {
	}

	public void onFinish() {
	}

	public boolean hasFlag(int flag) {
		return (flags & flag) != 0;
	}

	/** Marks a named event of the game; the stand-in prints it. */
	public void setFlag(int kind, String name, boolean on) {
		System.out.println("flag " + name + " = " + on);
	}

	/** Reads the save in dir; with none, or one that cannot be read, a new game starts. */
	public void load(File dir) {
		file = new File(dir, "data.bin");
		launchCount = 1;
		if (file.exists()) {
			try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
				flags = in.readInt();
				launchCount = in.readInt() + 1;
				timestamp = in.readLong();
				readData(in);
				readExtraData(in);
			} catch (IOException e) {
				System.out.println("save unreadable, starting anew: " + e);
				launchCount = 1;
				resetData();
				initData();
			}
		} else {
			initData();
		}
		flags = SAVE_FLAGS;
		running = true;
	}

	public synchronized void save() {
		file.getParentFile().mkdirs();
		timestamp = System.currentTimeMillis();
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
			out.writeInt(SAVE_FLAGS);
			out.writeInt(launchCount);
			out.writeLong(timestamp);
			writeData(out);
			writeExtraData(out);
		} catch (IOException e) {
			System.out.println("save failed: " + e);
		}
	}
}
