/* Stand-in for the report server's data model: the rows of a table data's result. */
package com.fr.general.data;

public interface DataModel {

    int getRowCount() throws Exception;

    Object getValueAt(int row, int column) throws Exception;

    void release() throws Exception;
}
