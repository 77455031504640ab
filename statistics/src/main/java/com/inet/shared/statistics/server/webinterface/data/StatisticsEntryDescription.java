package com.inet.shared.statistics.server.webinterface.data;

import com.inet.annotations.JsonData;

/**
 * Description for a single statistic object
 *
 */
@JsonData
public class StatisticsEntryDescription
{

  private String name;

  private String id;

  private String parentId;
  
  private String iconClass;

  @SuppressWarnings("unused")
  private StatisticsEntryDescription()
  {
    //for JSON deserialization
  }

  /**
   * Create a new description
   * 
   * @param name the name
   * @param id the id
   * @param parentId the id of the parent statistics entry id. Can be null if there is no parent.
   */
  public StatisticsEntryDescription(String name, String id, String parentId)
  {
    this.name = name;
    // Ids and parent ids are lower-cased so they match each other. The icon class uses the id
    // before lower-casing, with dots turned into dashes: "Users.Logins" gives
    // "icon-navigation-statistics-Users-Logins". A null id throws.
    this.id = id.toLowerCase();
    this.iconClass = "icon-navigation-statistics-" + id.replace('.', '-');
    this.parentId = parentId != null ? parentId.toLowerCase() : null;
  }

  /**
   * @return the name
   */
  public String getName()
  {
    return name;
  }

  /**
   * @return the id
   */
  public String getId()
  {
    return id;
  }

  /**
   * @return the parentId
   */
  public String getParentId()
  {
    return parentId;
  }

}
