package hu.priviren.base.communication.model;

/**
 * Head of a first search page: the total hit count, the page size and the query.
 */
public class SearchHeadModel {

    private int count;
    private int pageSize;
    private String query;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
