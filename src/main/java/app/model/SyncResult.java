package app.model;

// The result type of RouteListFragment's SyncTask; its callers only pass it along.
public class SyncResult {
}
