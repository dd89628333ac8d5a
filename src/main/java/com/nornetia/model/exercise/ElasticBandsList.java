/*
 * Holds a process-wide cached list of elastic bands read from file storage through
 * DaoElasticBands. get loads it on first use, refresh reloads it, and clearCache drops it so the
 * next get reads the file again.
 */
package com.nornetia.model.exercise;

import com.nornetia.jobs.util.ReadWriteFileJob;
import com.nornetia.model.DataList;
import com.nornetia.provider.dao.DaoElasticBands;

import java.util.ArrayList;

public class ElasticBandsList extends ArrayList<ElasticBand> {
  private static ElasticBandsList sElasticBandsList;

  public static ElasticBandsList get() {
    // If refresh leaves the cache null, every later get reads the file again.
    if (sElasticBandsList == null)
      refresh();
    return sElasticBandsList;
  }

  public static void refresh() {
    sElasticBandsList = (ElasticBandsList) ReadWriteFileJob.readFile(new DaoElasticBands());
  }

  public static void clearCache() {
    sElasticBandsList = null;
  }

  public DataList<ElasticBand> toDataList() {
    DataList<ElasticBand> elasticBandDataList = new DataList<>();
    elasticBandDataList.items = new ArrayList<>();
    // Items are the same references, not copies; total is set to their count.
    elasticBandDataList.items.addAll(this);
    elasticBandDataList.total = elasticBandDataList.items.size();
    return  elasticBandDataList;
  }

}
