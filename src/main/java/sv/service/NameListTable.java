package sv.service;

import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import sv.graph.DataExchange;

/**
 * Builds an editable table of parameter/value rows from namelist text. Each code ("m3d", "petsc",
 * "nubeam") has its own line format. Any other code gives an empty table.
 */
public class NameListTable {

	public JTable table;
	private String[] columnNames = {"Parameter", "Value", "Description"};
	private Object[][] data;
	public int nRows = 0;

	public NameListTable(DataExchange namelistDF, String codeS) {
		Vector<String> paramV = new Vector<String>();
		Vector<String> valV = new Vector<String>();
		Vector<String> descrv = new Vector<String>();
		int i,j;
		String s;

		if(codeS.equals("m3d")) {
			for (i=0;i<namelistDF.textV.size();i++) {
				// Spaces around '=' are removed first so "a = 1  b= 2" becomes "a=1 b=2", and
				// splitting on spaces yields a token per assignment and per further value.
				s = namelistDF.textV.elementAt(i).trim().replaceAll("\\s+"," ").replaceAll(" =","=").replaceAll("= ","=");
				// Group start/end lines are kept as rows with a blank value so getNameList can
				// write them back.
				if(s.startsWith("&") || s.startsWith("/")) { 
					paramV.add(s); valV.add(" ");
				}
				else {
					String[] a = s.split(" ");
					int first = paramV.size();
					for(j=0;j<a.length;j++) {
						String[] b = a[j].split("=");
						// Other tokens with '=', such as "x=y=z", are dropped.
						if(b.length == 2) {
							System.out.println(b[0] + " " + b[1]);
							paramV.add(b[0]); valV.add(b[1]);
						}
						// A token without '=' continues the value of the line's last assignment,
						// so "a=1 2 3" keeps "1 2 3" and "s='x y'" keeps "'x y'"; before any
						// assignment on the line it is dropped.
						else if(!a[j].contains("=") && paramV.size() > first) {
							valV.set(valV.size()-1, valV.lastElement() + " " + a[j]);
						}
					}
				}
			}
		}
		
		else if(codeS.equals("petsc")) {
			for (i=0;i<namelistDF.textV.size();i++) {
				s = namelistDF.textV.elementAt(i).trim().replaceAll("\\s+"," ");
				if(s.startsWith("-")) {
					// Only the leading '-' is removed, so values such as "-0.5" and "1.e-8" keep theirs.
					// Only the first two tokens are used.
					String[] a = s.substring(1).split(" ");
					if(a.length >= 2) {
						paramV.add(a[0]); valV.add(a[1]);
					}
					else if(a.length == 1) {
						paramV.add(a[0]); valV.add(" ");
					}
				}
			}
		}
		
		else if(codeS.equals("nubeam")) {
			for (i=0;i<namelistDF.textV.size();i++) {
				s = namelistDF.textV.elementAt(i).trim().replaceAll("\\s+"," ");
				// Lines starting with '!' are comments and are skipped. Key and value are not
				// trimmed, so "x = 1" gives "x " and " 1".
				if(!s.startsWith("!")) {
					String[] a = s.split("=");
					if(a.length >= 2) {
						paramV.add(a[0]); valV.add(a[1]);
					}
					else if(a.length == 1 && (a[0].startsWith("/") || a[0].startsWith("&"))) {
								paramV.add(a[0]); valV.add(" ");
					}
				}
			}
		}
		// The Description column is never filled.
		data = new Object[paramV.size()][3];
		this.nRows = paramV.size();
		for (i=0;i<paramV.size();i++) {
			data[i][0] = paramV.elementAt(i);
			data[i][1] = valV.elementAt(i);
		}

		class MyTableModel extends AbstractTableModel {

			public String getColumnName(int index) {
				return columnNames[index].toString();
			}
			public int getRowCount() {
				return data.length;
			}
			public int getColumnCount() {
				return columnNames.length;
			}
			public Object getValueAt(int rowIndex, int columnIndex) {
				return data[rowIndex][columnIndex];
			}
			/**
			 * Only the Value column can be edited.
			 */
			public boolean isCellEditable(int row, int col) {
				if (col == 1) {
					return true;
				} else {
					return false;
				}
			}
			public void setValueAt(Object value, int row, int col) {
				data[row][col] = value;
				fireTableCellUpdated(row, col);
			}
		}
		
		// Create a table with table model.
		table = new JTable(new MyTableModel());
		table.getTableHeader().setReorderingAllowed(false);

	}

	/**
	 * Rebuilds namelist text from the model, including edited values. Group lines get one space of
	 * indent. Each parameter line is followed by a placeholder comment line and a blank line.
	 */
	public DataExchange getNameList() {

		DataExchange nameList = new DataExchange();
		int rows;
		String s,p,v;
		
		TableModel model = table.getModel();
		rows = model.getRowCount();

		for (int i=0; i<rows; i++) {
			p = ((String) model.getValueAt(i, 0));
			v = ((String) model.getValueAt(i, 1));
			if (p.startsWith("&") || p.startsWith("/") ) {
				nameList.addLine(new String(" " + p));
			}
			else {
				nameList.addLine(new String("  " + p + "=" + v));
				nameList.addLine("      !! comment");
				nameList.addLine("  ");
			}

		}

		return nameList;
	}

}
