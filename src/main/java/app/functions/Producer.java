package app.functions;

public interface Producer {
    Object produce();
}
