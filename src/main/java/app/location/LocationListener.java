package app.location;

/**
 * Told once per request: onSuccess with the position, or onFailure with what is known (empty).
 */
public interface LocationListener {
    void onSuccess(LocationInfo info);

    void onFailure(LocationInfo info);
}
