/*
 * Wraps a list of search hits together with an optional head model, with no logic beyond getters
 * and setters. Any field a constructor does not receive stays null.
 */
package hu.priviren.base.communication.model;

import java.util.List;

public class SearchResultModel {
    public SearchResultModel()
    {
    }

    public SearchResultModel(List<SearchDataModel> result)
    {
        this.result = result;
    }

    public SearchResultModel(SearchHeadModel head, List<SearchDataModel> result)
    {
        this.head = head;
        this.result = result;
    }

    private List<SearchDataModel> result;

    public List<SearchDataModel> getResult() {
        return result;
    }

    public void setResult(List<SearchDataModel> result) {
        this.result = result;
    }

    private SearchHeadModel head;

    public SearchHeadModel getHead() {
        return head;
    }

    public void setHead(SearchHeadModel head) {
        this.head = head;
    }
}
