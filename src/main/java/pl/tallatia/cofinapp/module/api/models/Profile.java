package pl.tallatia.cofinapp.module.api.models;

/**
 * The wallet holder's profile in the connected checkout answer; none of its fields are read.
 */
public class Profile {
}
