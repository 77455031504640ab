package com.inet.shared.diagnostics.shared.model;

import com.inet.annotations.JsonData;

import java.util.ArrayList;

/**
 * Response object for the widget list request
 */
@JsonData
public class WidgetListResponse
{

  /**
   * Null until setList is called. The getter returns this same list, not a copy.
   */
  private ArrayList<DiagnosticWidget> list;

  /**
   * @return the list of all available diagnosable extensions
   */
  public ArrayList<DiagnosticWidget> getList()
  {
    return list;
  }

  /**
   * Set the list of all available diagnosable extensions
   * 
   * @param list the list with extension information
   */
  public void setList( ArrayList<DiagnosticWidget> list )
  {
    this.list = list;
  }
}
