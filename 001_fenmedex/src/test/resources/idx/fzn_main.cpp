// Reads a FlatZinc model that uses eq and prints its variables after propagation.
#include <gecode/flatzinc.hh>
#include <iostream>
#include <sstream>

int main(void) {
  std::istringstream m("var 1..5: x; var {2,4,6}: y; var 0..9: z;\n"
                       "constraint eq(x, y) :: domain;\nconstraint eq(z, 7);\nsolve satisfy;\n");
  Gecode::FlatZinc::Printer p;
  Gecode::FlatZinc::FlatZincSpace* s = Gecode::FlatZinc::parse(m, p);
  s->status();
  std::cout << s->iv[0] << " " << s->iv[1] << " " << s->iv[2] << std::endl;
  delete s;
}
