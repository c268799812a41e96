/*
 * Keeps nine integers in a record store, one decimal string per record. Callers open before load
 * or save and close afterwards. load fills values from record 1 onward and save appends, so the
 * writer deletes the store first so that the records start again at id 1.
 */
import javax.microedition.rms.RecordStore;

public final class PositionStore {
	  // Adatok raktározása
	  private RecordStore store = null;
	  public int[] values= new int[9];
	 
	  /**
	   * Adatbázis megnyitása
	   */
	  public final void open() {
	    try {	      
	      store = RecordStore.openRecordStore("dbnev",true);
	    } catch (Exception e) {log(e.toString());}
	  }
	 
	  /**
	   * Adatbázis bezárás
	   */
	  public final void close() {
	    try {
	      store.closeRecordStore();
	    } catch (Exception e) {log(e.toString());}
	  }
	 
	  /**
	   * Beolvassa a rekordokat és számmá alakítja őket
	   */
	  public final void load() {
	    try {
	      byte[] bs = new byte[200];
	 
	      // A record longer than the 200-byte buffer gets a larger buffer; an exception stops the
	      // loop and leaves the remaining values unchanged.
	      for (int x=1; x<=store.getNumRecords(); x++){
	        if(store.getRecordSize(x)>bs.length){
	          bs = new byte[store.getRecordSize(x)];
	        }
	        int len = store.getRecord(x, bs, 0);
	        String st = new String(bs,0,len);
	        values[x-1]=Integer.parseInt(st);
	      }
	    } catch (Exception e) {log(e.toString());        System.out.println("hibba");}
	  }
	 
	  /**
	   * Feltankolja az adatbázist
	   */
	  public final void save(String[] txt) {
	    try {
	      for (int x=0; x<txt.length; x++){
	        byte[] bs=txt[x].getBytes();
	        store.addRecord(bs, 0, bs.length);
	      }
	    } catch (Exception e) {log(e.toString());}
	  }
	 
	  /**
	   * Törli az adatbázist
	   */
	  public final void delete() {
	    // listRecordStores returns null when the MIDlet has no stores, so deletion is tried only
	    // if some store exists.
	    if(RecordStore.listRecordStores()!= null){
	      try {
	        RecordStore.deleteRecordStore("dbnev");
	      } catch (Exception e) {log(e.toString());}
	    }
	  }
	 
	  private static void log(String s){
	    System.err.println("Msg: "+s);
	  }
}
