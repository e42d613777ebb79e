package gov.norraren.models;

@SuppressWarnings("unused")
public class Payment {
}
