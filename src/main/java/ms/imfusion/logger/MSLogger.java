package ms.imfusion.logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Background writer that appends each message from MSLogHandler as one line to LOG_FILE_PATH.
 */
public class MSLogger implements Runnable {

	public static String LOG_FILE_PATH = "/sdcard/messenger_log.txt";
	
	public static MSLogger logger;

	/**
	 * Use this object for synchronizing(use this object as lock) while using resources used across multiple threads.
	 * It guards looking up the message to be written and removing it from the handler.
	 */
	public static Object lock = new Object();

	/**
	 * Starts the thread that writes queued log messages
	 */
	private MSLogger() {
		// Every construction starts its own writer thread, which loops forever.
		Thread thread = new Thread(this);
		thread.start();
	}

	public static void deleteLogFile() {
		File file = new File(LOG_FILE_PATH);
		if(file.exists()) {
			try {
				file.delete();
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the logger held in {@link #logger}, or a new one if none is set
	 * @return Log handler object
	 */
	public static MSLogger getInstance() {
		// This method never assigns logger, so each call made while logger is null starts another
		// writer thread.
		return (logger == null) ? new MSLogger() : logger;
	}

	public static String readLogFile(String compareWithStr) {
		StringBuffer buff = new StringBuffer();
		BufferedReader bufferedReader = null;
		try {
			File file = new File(LOG_FILE_PATH);
			FileInputStream fileInputStream = new FileInputStream(file);
			bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
			String str = "";
			while ((str = bufferedReader.readLine()) != null) {
				// An empty filter returns every line; otherwise only lines starting with it are
				// kept. A null filter throws, and the exception is caught below.
				if (str.startsWith(compareWithStr) || compareWithStr.length() == 0) {
					buff.append(str);
					buff.append("\n");
				}
			}

		} catch (FileNotFoundException e) {

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (Exception e) {
				}
			}
		}
		// A missing or unreadable file yields an empty or partial result, never an exception.
		return buff.toString();
	}
	
	/**
	 * Overriding a run method of thread to perform wrting of the messages
	 */
	@Override
	public void run() {

		while(true) {
		
			FileWriter fileWriter = null;
			BufferedWriter bufferedWriter = null;
			// Per the contract on lock, the lookup, the append and removeLookup run together as
			// one step.
			synchronized(lock) {
				String str = MSLogHandler.lookup();
				// A zero-length result means there is nothing to write, and the loop sleeps
				// instead.
				if(str.length() > 0) {
					File file = new File(LOG_FILE_PATH);
					if(!file.exists()) {
						try{
							file.createNewFile();
						}catch(IOException ex) {
							
						}
					}
					
					try{
						// Opening with true appends, so earlier lines are kept.
						fileWriter = new FileWriter(file, true);
						bufferedWriter = new BufferedWriter(fileWriter);
						bufferedWriter.append(str);
						bufferedWriter.newLine();
					}catch(Exception ex) {
						ex.printStackTrace();
					}finally {
						if(bufferedWriter != null) {
							try{
								bufferedWriter.close();
							}catch(Exception ex) {
								
							}
						}
					}
					// The message is removed even if the write failed, so a failing write drops it
					// instead of retrying it forever.
					MSLogHandler.removeLookup(str);
				}else {
					try{
						// The sleep holds lock, so other code synchronizing on it can wait up to
						// 500 ms.
						Thread.sleep(500);
					}catch(InterruptedException ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}

}
