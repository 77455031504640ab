package com.inet.shared.statistics.api.table;

import com.inet.annotations.JsonData;
import com.inet.lib.i18n.DisplayableKey;

import java.util.ArrayList;

/**
 * Specification to create a table
 */
@JsonData
public class TableData {
  /**
   * Cell type specifies the view in the client
   */
  @JsonData
  public static enum ColumnType {
    // table cell is a plain string
    string,
    // table cell has indention to optimize readability for numbers
    number,
    // double click on the cell will show details of the cell
    details
  };

  /**
   * Rows keep insertion order, and each array is expected to hold one cell per header column, in
   * header order.
   */
  private ArrayList<TableCell<?>[]> rows = new ArrayList<TableCell<?>[]>();

  private TableHeader[] header;

  private TableSort sort;

  /**
   * Single Header cell
   */
  @JsonData
  public static class TableHeader {

    /**
     * Not final because only the three-argument constructor sets it. Otherwise it stays null and
     * the display name is used as given.
     */
    private String key;

    private final String displayName;

    private final ColumnType type;

    /**
     * Create a new header
     * 
     * @param type to show the cell
     * @param displayName a readable name of the column
     */
    public TableHeader( ColumnType type, String displayName ) {
      this.type = type;
      this.displayName = displayName;
    }

    /**
     * Create a new header
     * 
     * @param type to show the cell
     * @param key unique column key. It is used to translate the displayName. No translation if key is null
     * @param displayName a readable name of the column if no translation
     */
    public TableHeader( ColumnType type, String key, String displayName ) {
      this.type = type;
      this.key = key;
      this.displayName = displayName;
    }

  }

  /**
   * A single value of the table cell
   *
   * @param <T> the type of the value
   */
  @JsonData
  public static class TableCell<T extends Comparable<T>> implements DisplayableKey<T> {
    private final T key;

    private String displayName;

    private String link;

    public TableCell( T key ) {
      this(key, null);
    }

    public TableCell( T key, String displayName ) {
      this(key, displayName, null);
    }

    public TableCell( T key, String displayName, String link ) {
      this.key = key;
      this.displayName = displayName;
      this.link = link;
    }

    /**  
     * The key is the value of a cell
     */
    @Override
    public T getKey() {
      return key;
    }

    /**
     * The name shown in the client
     */
    public String getDisplayName() {
      // Falls back to the key's string form. A cell built from key 42 with no display name shows
      // "42", and a null key shows "null".
      return displayName != null ? displayName : String.valueOf(key);
    }

  }

  /**
   * Default sort order
   */
  @JsonData
  public static class TableSort {

    private final String key;

    /**
     * Only "asc" or "desc" is ever stored here, and the one-argument constructor keeps "asc".
     */
    private String order = "asc";

    /**
     * Create default sort of column in ascending order
     * 
     * @param key is the key of the column
     */
    public TableSort( String key ) {
      this.key = key;
    }

    /**
     * Create default sort of column in descending order
     * 
     * @param key key is the key of the column
     * @param descendingOrder true, if the default order should descending else ascending
     */
    public TableSort( String key, boolean descendingOrder ) {
      this.key = key;
      this.order = descendingOrder ? "desc" : "asc";
    }

  }

  /**
   * @param header specifies the columns of the table
   */
  public TableData( TableHeader[] header ) {
    // The header array is stored as passed, not copied.
    this.header = header;
  }

  /**
   * Add a new row to the table with all cells
   * 
   * @param row the values of a row
   */
  public void addRow( TableCell<?>[] row ) {
    // The row length is not checked against the header.
    rows.add(row);
  }

  /**
   * @param sort specifies the default sort order
   */
  public void setSort( TableSort sort ) {
    this.sort = sort;
  }

}
