package sv.graph;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;

import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

/**
    Data1DIndex extends Data1D for an index value.
    float index;
    
    The intent is to handle io of a 1D data set which has an
    associated index.  */

public class Data1DIndex extends Data1D {
	private static final long serialVersionUID = 1714298008516078846L;
	public float index;
	float index2 = 0;
	
    // this method allows cloning of this data structure
    @Override
    public Data1DIndex clone() {	
    	return (Data1DIndex)super.clone();	
    }
    
	public Data1DIndex() {
		super();
	}
    
    /** constructor with name, 1D arrays for x, fx, and an index*/
    public Data1DIndex(String name, int nPoints, float[] x, float[] fx, float index) {
    	// call super with name, nPoints, x, fx information
        super(name, nPoints, x, fx);
        this.index = index;
    }  
    
    public Data1DIndex(String name, int nPoints, float[] x, float[] fx, float index, float index2) {
    	// call super with name, nPoints, x, fx information
        super(name, nPoints, x, fx);
        this.index = index;
        this.index2 = index2;
    }  
	
	public Data1DIndex(String name, double[][] data, float index) {
		super(name,data);
		this.index=index;
	}
	
	public Data1DIndex(String name, double[][] data, float index, float index2) {
		super(name,data);
		this.index=index;
		this.index2 = index2;  	
	}
    
	public Data1DIndex(Data1D other, float index, String name) {
		super(other.name, other.nPoints, other.x, other.fx);
        this.index = index;
	}


    /** read this data object from a stream
	@param	dis - DataInputStream to be read from
    @return Exception if an io error occurs getting data, else returns null */
    @Override
    public synchronized Exception read(DataInputStream dis) {
        try {
            index = dis.readFloat();
            bytesRead += 4;
		} catch (Exception e) {
			System.out.println("Data1DIndex::read - exception "+e);
			return e;
		}
		// read parent data; its failure is this read's failure
		return super.read(dis);
    }
    
    /**
	 * write this data object onto a DataOutputStream as part of sequential write 
	 * @param	dos - DataOutputStream to be written to
	 * @return Exception if an io occurs, else returns null
	 */
	@Override
	protected Exception writeSequential(DataOutputStream dos) {
		try {
            dos.writeFloat(index);
        	// write parent data; its exception, or null, is returned
            return super.writeSequential(dos);
            
		} catch (Exception e) {
			return e;
		}
	}
	
    @Override
    public String writeNetCDF(NetcdfFileWriteable file, int index, boolean writePass, Dimension dim, 
    	boolean asciiOnly, PrintStream console) {
    	// create netcdf variable through the parent
    	String variable = (super.writeNetCDF(file, index, writePass, dim, asciiOnly, console));
        if (!writePass) {
			file.addVariableAttribute(variable, "datasetType", "1DIndex");
            file.addVariableAttribute(variable, "index", new Double(this.index));
            if (this.index2 != 0)
                file.addVariableAttribute(variable, "index2", new Double(this.index2));
        }
        return variable;
    }

    
    // dump the data
    @Override
    public void print() {
    	super.print();
        System.out.println("   index = "+index);
    }
    
}
