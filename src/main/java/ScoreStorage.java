/*
 * Saves the static score as a four-byte int in the record store named "Moto". It adds the first
 * record when the store is empty and overwrites record 1 otherwise.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class ScoreStorage {

	private RecordStore recordStore = null;
	public static int score;
	
	public final void writeRecord(){
		System.out.println("Entered");
		try {
			this.recordStore = RecordStore.openRecordStore("Moto", true);
		} catch (Exception e) {
			System.out.println("rms write11111111   " + e);
		}
		ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		DataOutputStream dataout = new DataOutputStream(outstream);
		
		try {
			
			// This retries the open if the first attempt failed.
			if (this.recordStore == null) {
				this.recordStore = RecordStore.openRecordStore("Moto", true);
			}
			byte[] record = null;
			
			dataout.writeInt(score);
			record = outstream.toByteArray();
			// On a new store the first record added gets ID 1, so later writes replace that same
			// record.
			if (recordStore.getNumRecords() == 0) {
				recordStore.addRecord(record, 0, record.length);
			} else {
				recordStore.setRecord(1, record, 0, record.length);
				
			}
			
			outstream.reset();
			dataout.flush();
		} catch (Exception e) {
			System.out.println("rms write   " + e);
		} finally {
			try {
				recordStore.closeRecordStore();
			} catch (Exception e) {
				System.out.println("close record   " + e);
			}
			
		}
		System.out.println("write record");
	}

}
