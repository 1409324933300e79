package sv.graph;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

/**
    DataExchange is a class for exchanging data between a server and a client - it is all text
*/

public class DataExchange implements Serializable{
	private static final long serialVersionUID = -5724162098270121469L;
	public Vector<String> textV = new Vector<String>();
    
    /**
    Method to add a line of text
    */
    public void addLine(String line) {
        textV.add(line);
    }
    
    /**
    Method to add a vector lines
    */
    public void append(Vector<String> lines) {
        for (int i=0;i<lines.size();i++) {
            addLine(lines.elementAt(i));
        }
    }
    
    //************************************************************************************************************************
    // getSize
    //************************************************************************************************************************
	
    /**
    Method to get size of the serialized state  
    */
    public int getSize() {
        int size = 0;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            new ObjectOutputStream( baos).writeObject( this);
            size = baos.size();
        } catch (Exception e) {
            System.out.println("Could not getSize of VisualState  " + e);
        }
        return size;
    }
    
    //************************************************************************************************************************
    // writeFile
    //************************************************************************************************************************
    
    /** writeFile writes this dataExchange to the specified file 
	@param	String filename - filename for save
	@param 	boolean addNewLines - boolean indicating if newlines should be added
	**/
	public void writeFile(String filename, boolean addNewLines) {
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(filename);
            String newLine = System.getProperty( "line.separator");
            for (int i=0;i<textV.size();i++) {
                String text = textV.elementAt(i);
                if (addNewLines) text = text.concat(newLine);
                fos.write(text.getBytes());
            }
            fos.close();
        } catch (Exception e) {
            System.out.println(e + " "+filename);
        }
    }
    
    /**
    Method to print to System.out console
    */
    public void print() {
        for (int i=0;i<textV.size();i++) {
            String text = textV.elementAt(i);
            System.out.println(text);
        }
    }
    
	/**
	Method to return this DataExchange as a string 
	*/
	public String stringValue() {
		String str = new String();
        for (int i=0;i<textV.size();i++) {
            String text = textV.elementAt(i);
            str = str.concat(text+"\n");
        }
        return str;		
	}
    
    //************************************************************************************************************************
    // writeSerial & readSerial
    //************************************************************************************************************************
    
    
   	// write serial DataExchange to a binary stream
	public synchronized int writeSerial(DataOutputStream sos) {
        int n = 0;
	    try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // use ObjectOutputStream to write binary stream - output new
                new ObjectOutputStream( baos).writeObject( this);
                System.out.println("DataExchange::write -  baos size = "+baos.size());
                System.out.println("  DataExchange::write lines = "+textV.size());
                sos.writeInt(baos.size());
                sos.flush();
                sos.write(baos.toByteArray(), 0, baos.size());
                sos.flush();
                n = baos.size();
                
        } catch (Exception e) {
			System.out.println("DataExhange could not serialize to socket:  "+e);
		}
        return n;
	}
	
    // read state from input stream; a stream that cannot be read is reported by its exception
    public synchronized DataExchange readSerial(DataInputStream dis) throws IOException, ClassNotFoundException {
        DataExchange dataExchange = new DataExchange();
        try {   
			int i = dis.readInt();
			byte[] array = new byte[i];
			ByteArrayInputStream bais = new ByteArrayInputStream(array);
			dis.readFully( array, 0, i);
            for (int i2=0;i2<i;i2++) {
            }
			dataExchange = (DataExchange) openExchangeStream( bais).readObject();
		} catch (Exception e) {
			System.out.println("DataExchange::readSerial exception " + e);
			throw e;
		}
		return dataExchange;
    }

    // object stream that only resolves the classes making up a DataExchange
    private static ObjectInputStream openExchangeStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                if (!name.equals(DataExchange.class.getName())
                        && !name.equals(Vector.class.getName())
                        && !name.equals(Object[].class.getName())
                        && !name.equals(String.class.getName())) {
                    throw new InvalidClassException(name, "unexpected class in DataExchange stream");
                }
                return super.resolveClass(desc);
            }
        };
    }

}
