/*
 * The connections of remote clients, shown in the Server window: the client's host and whether
 * the connection is still active. Changed on the event dispatch thread only.
 */
package com.sun.datastorage.shell.server;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ConnectionModel extends AbstractTableModel {

    private static final String[] COLUMNS = {"Connection", "Active"}; // NOI18N

    private final List<Object[]> rows = new ArrayList<Object[]>();

    /**
     * Adds an active connection from host; returns its row.
     */
    public int addConnection(String host) {
        rows.add(new Object[] {host, Boolean.TRUE});
        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
        return rows.size() - 1;
    }

    public boolean isActive(int row) {
        return row >= 0 && row < rows.size() && Boolean.TRUE.equals(rows.get(row)[1]);
    }

    public void setActive(int row, boolean active) {
        rows.get(row)[1] = active;
        fireTableCellUpdated(row, 1);
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMNS[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return column == 1 ? Boolean.class : String.class;
    }

    public Object getValueAt(int row, int column) {
        return rows.get(row)[column];
    }
}
