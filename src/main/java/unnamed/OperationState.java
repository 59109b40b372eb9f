package unnamed;

/**
 * One entry per operation sent in the last snapshot.
 */
final class OperationState {
}
