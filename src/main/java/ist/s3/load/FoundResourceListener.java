package ist.s3.load;

public interface FoundResourceListener {

}
