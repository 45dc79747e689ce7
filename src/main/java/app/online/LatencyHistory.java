package app.online;

public class LatencyHistory {

    private int[] samples;
    private int next;
    private int last;           //Última latencia recibida. Valor bruto sin promedio.

    public LatencyHistory() {
        this.samples = new int[50];
        this.next = 0;
        reset();
    }

    public synchronized void addSample(int latency){
        if(latency <= 0){
            latency = 1;    //No permitimos cero lecturas
        }
        this.last = latency;    //Guardamos el valor bruto
        samples[next] = latency;
        if(next >= 49){
            next = 0;
        }else{
            next++;
        }
    }

    public synchronized void reset(){
        for(int i = 0; i < samples.length; i++){
            samples[i] = 0;
        }
        next = 0;
        last = 0;
    }

    //Última latencia bruta recibida.
    public int getLast(){
        return last;
    }
}
