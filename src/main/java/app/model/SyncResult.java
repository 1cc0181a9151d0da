package app.model;

// The result type of RouteListFragment's SyncTask (it carries no values).
public class SyncResult {
}
