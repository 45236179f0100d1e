/*
 * Persists a string array in a named RMS record store as one record: an int count followed by each
 * string in modified UTF-8. saveStrings deletes every existing record before adding the new one.
 * loadStrings reads the first record it enumerates, which after a save is that single record. All
 * failures are swallowed.
 */
package app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class SettingsStore {
    private String                              recordName;
    
    public SettingsStore(String name){
        recordName=name;
    }
    
    private void clearRecords(){
        try{
            RecordStore     database=RecordStore.openRecordStore(recordName,true);
            RecordEnumeration enumeration=database.enumerateRecords(null,null,false);
            while(enumeration.hasNextElement()){
                database.deleteRecord(enumeration.nextRecordId());
            }
            database.closeRecordStore();
        }
        catch(Exception ex){}
    }
    
    public final void saveStrings(String recordData[]){
        try{
            // Clearing first keeps the store at one record. If writing then fails, for example
            // because writeUTF throws on a null element, the store is left empty.
            clearRecords();
            
            RecordStore     database=RecordStore.openRecordStore(recordName,true);
            ByteArrayOutputStream stuff=new ByteArrayOutputStream();
            DataOutputStream outp=new DataOutputStream(stuff);
            
            outp.writeInt(recordData.length);
            
            for(int a=0;a<recordData.length;a++)
                outp.writeUTF(recordData[a]);
            
            byte data[]=stuff.toByteArray();
            database.addRecord(data,0,data.length);
            stuff.close();
            
            database.closeRecordStore();
        }
        catch(Exception ex){}
    }
    
    public final String[] loadStrings(){
        try{
            // Opening with create set to false throws when the store does not exist yet, and
            // nextRecord throws when the store has no records; both cases end in the catch and
            // return null.
            RecordStore     database=RecordStore.openRecordStore(recordName,false);
            RecordEnumeration enumeration=database.enumerateRecords(null,null,false);
            byte data[]=enumeration.nextRecord();
            
            ByteArrayInputStream stuff=new ByteArrayInputStream(data);
            DataInputStream inp=new DataInputStream(stuff);
            
            String recordData[]=new String[inp.readInt()];
            for(int a=0;a<recordData.length;a++){
                recordData[a]=inp.readUTF();
            }
            
            stuff.close();
            database.closeRecordStore();
            
            return recordData;
        }
        catch(Exception ex){}
        return null;
    }
}
