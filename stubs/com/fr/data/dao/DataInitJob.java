/* Stand-in for the report server's data init job: fills a mapper's table right after the table is created. */
package com.fr.data.dao;

public interface DataInitJob {

    void initData(DataAccessObjectSession session) throws Exception;
}
