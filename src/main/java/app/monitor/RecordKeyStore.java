/*
 * Keeps a list of string items as one comma-joined string in record 1 of a named record store; the
 * first item is a key. getKey loads that list, or generates a new key and writes "key,0" when the
 * store is missing or malformed. Either way the store is left open, and saveItems later writes the
 * list back and closes it, so getKey must run before saveItems. isValidKey derives a 16-digit
 * string from a 17-character key and compares it with a given string. Failing store calls are
 * caught and ignored.
 */
package app.monitor;

import java.util.Random;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordKeyStore {
	
	private RecordStore store;
	private String recordName;
	private Vector items;
	
	RecordKeyStore(String recordName) {
		
		this.recordName = recordName;
		items = new Vector();
		
	}
		
	private void openStore(boolean createIfMissing) {
		
		try {
			
			store = RecordStore.openRecordStore(recordName, createIfMissing);
			
		} catch (RecordStoreException e) {}
		
	}	
		
	private void closeStore() {
		
		try {
			
			store.closeRecordStore();
			
		} catch (RecordStoreException e) {}
		
	}
	
	private void deleteStore() {
		
		try {
			
			RecordStore.deleteRecordStore(recordName);
			
		} catch (RecordStoreException e) {}
		
	}
	
	private boolean exists() {
		
		String [] recordStoreNames;
		
		// listRecordStores returns null when the MIDlet owns no record stores.
		if ((recordStoreNames = RecordStore.listRecordStores()) != null) {
			
			for (int i = 0; i < recordStoreNames.length; i++) {
				
				if (recordStoreNames[i].equals(recordName)) {
					
					return true;					
					
				}
				
			}
			
		}
		
		return false;		
		
	}
	
	private void addRecord(String item) {
		
		byte [] bytes = item.getBytes();
		
		try {
			
			store.addRecord(bytes, 0, bytes.length);
			
		} catch (RecordStoreException e) {}
		
	}
	
	private void updateRecord(int index, String item) {
		
		// Record IDs start at 1. getRecordCount returns -1 when the count cannot be read, and the
		// update is then skipped.
		if (index > 0 && index <= getRecordCount()) {
			
			byte [] bytes = item.getBytes();
			
			try {

				store.setRecord(index, bytes, 0, bytes.length);

			} catch (RecordStoreException e) {}
			
		}
		
	}
	
	private int getRecordCount() {
		
		int recordCount = -1;
		
		try {
			
			recordCount = store.getNumRecords();
			
		} catch (RecordStoreException e) {}
		
		return recordCount;
		
	}
	
	private String readRecord(int index) {
		
		String item = null;
		
		try {
			
			byte [] bytes = store.getRecord(index);
			item = new String(bytes);
			
		} catch (RecordStoreException e) {}
		
		return item;
		
	}

	public final String getKey() {
		
		int from = 0;
		int to = 0;
		String data = null;
		
		if (exists()) {

			openStore(false);
			
			// Only a single record is accepted; any other count falls through to creating a new
			// key.
			if (getRecordCount() == 1) {
				
				data = readRecord(1);
				items.removeAllElements();
				
				// Splits on commas: "ABCDE-FGHIJ-KLMNO,0" yields two items, the key and "0". A
				// string with no comma yields one item, which is too few.
				while ((to = data.indexOf(',', from)) != -1) {	
				
					items.addElement(data.substring(from, to));
					from = to + 1;
					
				}
				
				items.addElement(data.substring(from));
				
				if (items.size() >= 2) {
					
					// Returns with the store still open so that saveItems can write to it.
					return items.elementAt(0).toString();
					
				}
				
			}
			
			closeStore();
			
		}
		
		return createKey();
		
	}
	
	public final void saveItems() {
		
		// Needs at least one item, because elementAt(0) throws on an empty list.
		String data = (String) items.elementAt(0);
		
		for (int i = 1; i < items.size(); i++) {
			
			data = data + ',' + (String) items.elementAt(i);
			
		}
		
		updateRecord(1, data);
		
		closeStore();
		
	}
	
	private static String generateCode() {
		
		String key = new String();
		Random random = new Random();
		int i, j;
		
		for (i = 0; i < 3; i++) {
			
			for (j = 0; j < 5; j++) {
				
				short newChar = (short) ('A' + (random.nextInt() & 0x1F));// 'A' plus 0 - 31
				
				if (newChar > 'Z') {
					
					newChar -=  'Z';
					newChar += 48;// past 'Z' becomes a digit '1' - '6'
					
				}
				
				key = key + (char) newChar;
				
			}
			
			key = key + '-';
			
		}
		
		// Builds three groups of five characters, each followed by '-'. Dropping the last dash
		// gives 17 characters with dashes at 5 and 11, the shape isValidKey expects.
		return key.substring(0, key.length() - 1);
		
	}
	
	private String createKey() {
		
		String key = generateCode();
		
		clearItems();
		addItem(key);
		addItem("0");
		// The old store is deleted and recreated so that it holds exactly one record, the one
		// readRecord(1) expects.
		deleteStore();
		openStore(true);
		addRecord(key + ','  + 0);
		
		return key;
		
	}
	
	public static boolean isValidKey(String asciiKey, String genKey) {
		
		int[] key = new int[16];
		int sum = 0;
		int i;
		int slice;
		
		if (asciiKey.length() == 17) {			
			
			if (asciiKey.charAt(5) == '-' && asciiKey.charAt(11) == '-') {
				
				String result = new String();
				
				for (i = 0; i < 15; i++) {
					
					// i + i / 5 skips the dashes: i 0-4 reads positions 0-4, i 5-9 reads 6-10 and
					// i 10-14 reads 12-16. Each value is the character times 10, plus the sum of
					// the earlier characters, plus i; for example, 'A' (65) in first place gives
					// 650.
					key[i] = ((int) asciiKey.charAt(i + (i / 5)) * 10) + sum + i;
					sum += (int) asciiKey.charAt(i + (i / 5));
					
				}
				
				key[15] = sum;
								
				for (i = 0; i < 16; i++) {
				
					slice = 0;
					
					while (key[i] > 0) {
					
						slice += key[i] % 10;
						key[i] /= 10;
					
					}
					
					// The digit sum is folded once: 650 gives 11, then 1 + 1 = 2. A fold of 10 or
					// more, such as 46 giving 10, becomes 0, so each position yields one digit.
					slice = (slice / 10) + (slice % 10);
				
					if (slice >= 10) {
					
						slice = 0;
					
					}
				
					result = result + slice;
				
				}

				if (result.equals(genKey)) {
				
					return true;
				
				}
				
			}
			
		}
		
		return false;
		
	} 

	private void clearItems() {
		
		items.removeAllElements();
		
	}
	
	public final void addItem(String newItem) {
		
		items.addElement(newItem);
		
	}
	
	public final void removeItem(int index) {
		
		items.removeElementAt(index);
		
	}
	
	public final int itemCount() {
		
		return items.size();
		
	}
	
	public final String getItem(int index) {
		
		return items.elementAt(index).toString();
		
	}
	
}
