package app.online;

import app.cipher.StringUtils;

public class ChatMessage {
    public int code;
    public String line1;    //first line (or only line, if one line only)
    public String line2;    //second line, if exist
    public String rest;     //lines from the third one on, each ending with a line break

    public ChatMessage() {
        this.code = 0;
        this.line1 = "";
        this.line2 = "";
        this.rest = "";
    }

    void clear(){
        this.code = 0;
        this.line1 = "";
        this.line2 = "";
        this.rest = "";
    }

    public void parse(int code, String message){
        this.clear();
        this.code = code;
        if (!StringUtils.isEmpty(message)) {
            String[] lines = StringUtils.splitOn(message, '\n');
            if(lines.length >= 1){
                this.line1 = lines[0];
            }
            if(lines.length >= 2){
                this.line2 = lines[1];
            }
            if(lines.length >= 3){
                int i = 2;
                while(i < lines.length){
                    this.rest += lines[i] + "\n";
                    i++;
                }
            }
        }
    }
}
